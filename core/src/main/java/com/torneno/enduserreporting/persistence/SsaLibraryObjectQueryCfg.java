/*
 * Holds the fixed settings for a library object query: last modifiers, a last-modified window, a
 * share filter, search keywords, object uuids and type, plus sort field, direction and paging. It
 * is built only through the nested Builder, which starts from defaults and lets callers override
 * them in any order. Its build passes every field to the private constructor.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.enduserreporting.entities.SsaObjectType;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Objects;

public final class SsaLibraryObjectQueryCfg {

  /**
   * The array fields keep the very arrays handed to the builder and return them from the getters
   * without copying, so changing one later changes what the query sees.
   */
  private final String[] lastModifiedByUsers;
  private final LastModifiedFilter lastModifiedFilter;
  private final Timestamp lastModifiedFilterDate;
  private final ShareFilterOption shareFilter;
  private final String sortField;
  private final String[] searchTerms;
  private final int startIndex;
  private final int pageSize;
  private final boolean asc;
  private final String[] objectUuidsFilter;
  private final SsaObjectType objectType;

  public enum ShareFilterOption{
    CREATED_BY_ME,
    SHARED_WITH_ME,
    ALL
  }

  /**
   * Set together with lastModifiedFilterDate through withLastModifiedFilter; the enum alone
   * carries no date.
   */
  public enum LastModifiedFilter{
    LAST_N_DAYS,
    OVER_N_DAYS,
  }

  public static Builder builder() {
    return new Builder();
  }

  private SsaLibraryObjectQueryCfg(final Builder builder) {
    this.lastModifiedByUsers = builder.lastModifiedByUsers;
    this.lastModifiedFilter = builder.lastModifiedFilter;
    this.lastModifiedFilterDate = builder.lastModifiedFilterDate;
    this.shareFilter = builder.shareFilter;
    this.sortField = builder.sortField;
    this.asc = builder.asc;
    this.searchTerms = builder.searchTerms;
    this.startIndex = builder.startIndex;
    this.pageSize = builder.pageSize;
    this.objectUuidsFilter = builder.objectUuidsFilter;
    this.objectType = builder.objectType;
  }

  public String[] getSearchTerms() {
    return searchTerms;
  }

  public String[] getLastModifiedByUsers() {
    return lastModifiedByUsers;
  }

  public Timestamp getLastModifiedFilterDate() { return lastModifiedFilterDate; }

  public ShareFilterOption getShareFilter() {
    return shareFilter;
  }

  public String getSortField() {
    return sortField;
  }

  public boolean isAsc() {
    return asc;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getPageSize() {
    return pageSize;
  }

  public LastModifiedFilter getLastModifiedFilter() { return lastModifiedFilter; }

  public String[] getObjectUuidsFilter() { return objectUuidsFilter; }

  public SsaObjectType getObjectType() { return objectType; }

  public static final class Builder {
    private String[] lastModifiedByUsers;
    private LastModifiedFilter lastModifiedFilter;
    private Timestamp lastModifiedFilterDate;
    /**
     * Defaults apply when a setter is not called: all share options, sort by updatedTs ascending,
     * and the first page starting at index 0 with 15 rows.
     */
    private ShareFilterOption shareFilter = ShareFilterOption.ALL;
    private String sortField = "updatedTs";
    private boolean asc = true;
    private int startIndex = 0;
    private int pageSize = 15;
    private String[] searchTerms;
    private String[] objectUuidsFilter;
    private SsaObjectType objectType;

    public Builder() {}

    public Builder withLastModifiedBy(final String[] lastModifiedByUsers) {
      this.lastModifiedByUsers = lastModifiedByUsers;
      return this;
    }

    /**
     * Sets the filter kind and its date as one pair, so neither can be set without the other.
     */
    public Builder withLastModifiedFilter(final LastModifiedFilter lastModifiedFilter, final Timestamp lastModifiedFilterDate) {
      this.lastModifiedFilter = lastModifiedFilter;
      this.lastModifiedFilterDate = lastModifiedFilterDate;
      return this;
    }

    public Builder withShareOption(final ShareFilterOption shareFilter) {
      this.shareFilter = shareFilter;
      return this;
    }
    
    public Builder withSortField(final String sortField) {
      this.sortField = sortField;
      return this;
    }
    
    public Builder asc(final boolean asc) {
      this.asc = asc;
      return this;
    }

    public Builder withStartIndex(final int startIndex) {
      this.startIndex = startIndex;
      return this;
    }

    public Builder withPageSize(final int pageSize) {
      this.pageSize = pageSize;
      return this;
    }

    /**
     * A null term leaves any earlier keywords in place; otherwise the new keywords replace them.
     */
    public Builder withSearchTerm(final String searchTerm) {
      // We split search term into keywords and search on the contents of the keywords 
      // instead of the raw string

      // We might have a null search term
      if(searchTerm != null) {
        // Splits on single spaces and drops the empty pieces that runs of spaces produce, then
        // lowercases. For example "  Sales  Q1 " trims to "Sales  Q1", splits into Sales, an empty
        // piece and Q1, and ends as sales and q1. A blank term gives an empty array, not null.
        this.searchTerms = Arrays.stream(searchTerm.trim().split(" "))
              .filter(Objects::nonNull)
              .filter(term -> !term.isEmpty())
              .map(String::toLowerCase)
              .toArray(String[]::new);
      }
      return this;
    }

    public Builder withObjectUuidsFilter(final String[] objectUuidsFilter) {
      this.objectUuidsFilter = objectUuidsFilter;
      return this;
    }

    public Builder withObjectType(final SsaObjectType objectType) {
      this.objectType = objectType;
      return this;
    }

    /**
     * Can be called more than once; each result takes the builder's current values, and its array
     * fields are shared between the builder and every query built from it.
     */
    public SsaLibraryObjectQueryCfg build() {
      return new SsaLibraryObjectQueryCfg(this);
    }
  }
}
