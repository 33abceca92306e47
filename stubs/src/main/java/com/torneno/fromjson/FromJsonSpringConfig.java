// Stand-in for the host platform's JSON parsing configuration: only what this project calls.
package com.torneno.fromjson;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.torneno.fromjson.json.FromJson19r3Function;

/** Declares the JSON parsing function bean. */
@Configuration
public class FromJsonSpringConfig {

  @Bean
  public FromJson19r3Function fromJson19r3Function() {
    return new FromJson19r3Function();
  }
}
