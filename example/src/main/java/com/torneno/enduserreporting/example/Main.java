/*
 * Starts four Spring configurations, gathers every function and reaction bean they define into two
 * lookup maps, and turns each non-blank line of standard input into one answer on standard output.
 * The constructor reads the beans once, so it must run on a context that is already refreshed.
 * answer then chooses its action from the first word of the request. It uses the maps, beans
 * fetched from the context, and the username set by the most recent "as" request. That username is
 * state shared across calls, so request order matters: an "as" changes the user for every later
 * "fn" call.
 */
package com.torneno.enduserreporting.example;

import com.torneno.analyticslibrary.AnalyticsLibraryFunctionSpringConfig;
import com.torneno.analyticslibrary.AnalyticsLibraryGridFunctionSpringConfig;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.enduserreporting.EndUserReportingFunctionsSpringConfig;
import com.torneno.enduserreporting.miningprocess.EndUserReportingMiningProcessSpringConfig;
import com.torneno.enduserreporting.service.EndUserRecordTypeService;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.enduserreporting.service.SsaReportService;
import com.torneno.fromjson.JsonValues;
import com.torneno.security.auth.SecurityContextProvider;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.exporter.common.TextFormat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The host's part, and no more: starts the project's top Spring configs, collects every function
 * and reaction they declare, and answers one request a line from standard input with one line.
 */
public final class Main {
  /**
   * Kept so that answer can fetch service beans on each request rather than once at startup.
   */
  private final AnnotationConfigApplicationContext context;
  /**
   * Functions from all suppliers are merged here. putAll replaces entries, so on a duplicate Id
   * the supplier visited later wins. The field is package-private, so code in the same package can
   * read it.
   */
  final Map<Id, Function> functions = new HashMap<>();
  /**
   * Keyed by each reaction's getKey(). On a duplicate key, the last bean put wins.
   */
  final Map<String, ReactionFunction> reactions = new HashMap<>();
  /**
   * Starts as the provider's default user and changes only on an "as" request. Each "fn" call
   * passes it into a fresh AppianScriptContext.
   */
  private String username = SecurityContextProvider.DEFAULT_USERNAME;

  public Main(AnnotationConfigApplicationContext context) {
    this.context = context;
    context.getBeansOfType(FunctionSupplier.class).values().forEach(s -> functions.putAll(s.getFunctions()));
    context.getBeansOfType(ReactionFunction.class).values().forEach(r -> reactions.put(r.getKey(), r));
  }

  public static AnnotationConfigApplicationContext startContext() {
    // Keeps a value given on the command line and falls back to a default file name otherwise.
    // This has to run before the context is built, because building it refreshes the context and
    // creates its beans.
    System.setProperty("eur.audit.log", System.getProperty("eur.audit.log", "eur-rolemap-audit.log"));
    return new AnnotationConfigApplicationContext(EndUserReportingFunctionsSpringConfig.class,
        AnalyticsLibraryFunctionSpringConfig.class, AnalyticsLibraryGridFunctionSpringConfig.class,
        EndUserReportingMiningProcessSpringConfig.class);
  }

  public static void main(String[] args) throws Exception {
    // Autoflush is on, so each println reaches a reader waiting for the answer line immediately.
    // Output is UTF-8, matching the input reader.
    PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
    // try-with-resources closes the context both when input ends and when an exception escapes the
    // loop.
    try (AnnotationConfigApplicationContext context = startContext()) {
      Main main = new Main(context);
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      // readLine returns null at end of input, which ends the loop and then closes the context.
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        // Blank lines get no answer, so there can be fewer output lines than input lines.
        if (!line.isBlank()) {
          out.println(main.answer(line.trim()));
        }
      }
    }
  }

  /** One request, one line: JSON, or {@code error: <type>: <message>}. */
  public String answer(String request) {
    // The limit of 3 keeps the whole JSON tail as one word even when it contains spaces: "fn f
    // {\"a\": 1}" splits into "fn", "f" and "{\"a\": 1}". A request without a second word fails on
    // words[1], and the catch below reports that as an error line.
    String[] words = request.split("\\s+", 3);
    try {
      switch (words[0]) {
        case "as":
          context.getBean(SecurityContextProvider.class).setCurrentUser(words[1]);
          username = words[1];
          return "\"" + username + "\"";
        case "fn":
          // Functions are looked up only in the SYS domain, using the name given in the request.
          Function function = functions.get(new Id(Domain.SYS, words[1]));
          if (function == null) {
            throw new IllegalArgumentException("no function " + words[1]);
          }
          // With no third word the request has no keywords, so the function gets an empty map.
          Map<String, Value> keywords = JsonValues.parseKeywordArguments(words.length > 2 ? words[2] : "{}");
          return JsonValues.toJson(function.evalWithKeywords(keywords, new AppianScriptContext(username)));
        case "reaction":
          ReactionFunction reaction = reactions.get(words[1]);
          if (reaction == null) {
            throw new IllegalArgumentException("no reaction " + words[1]);
          }
          // Reaction arguments are positional and default to an empty JSON array.
          return JsonValues.toJson(reaction.activate(JsonValues.parseArguments(words.length > 2 ? words[2] : "[]")));
        case "stats":
          return context.getBean(SsaLibraryObjectService.class).getSsaStats() + " "
              + context.getBean(SsaReportService.class).getSsaStats() + " "
              + context.getBean(EndUserRecordTypeService.class).getEndUserRecordTypeStats(true);
        case "metrics":
          StringWriter writer = new StringWriter();
          // Writes the default Prometheus registry in text format 0.0.4. trim drops the trailing
          // newline, but the text can still span several lines.
          TextFormat.write004(writer, CollectorRegistry.defaultRegistry.metricFamilySamples());
          return writer.toString().trim();
        default:
          throw new IllegalArgumentException("unknown request " + words[0]);
      }
    } catch (Exception e) {
      // Strips proxy and reflection wrappers until a different type or a null cause is reached.
      // For example, an UndeclaredThrowableException wrapping an ObjectNotFoundException is
      // reported as "error: ObjectNotFoundException: …".
      Throwable cause = e;
      while ((cause instanceof UndeclaredThrowableException || cause instanceof InvocationTargetException)
          && cause.getCause() != null) {
        cause = cause.getCause();
      }
      return "error: " + cause.getClass().getSimpleName() + ": " + cause.getMessage();
    }
  }
}
