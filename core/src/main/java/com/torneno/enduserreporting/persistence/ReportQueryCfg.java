/*
 * Holds the search, filter, sort and paging options that the report DAO and service take for their
 * list and count methods. Instances can only be made through Builder because the constructor is
 * private. build() copies the builder's current values, so one builder can be changed and built
 * again. Fields are final, but the three String arrays are kept and returned exactly as passed,
 * without copying.
 */
package com.torneno.enduserreporting.persistence;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Objects;

public class ReportQueryCfg {


  public static enum ShareFilterOption {
    CREATED_BY_ME, SHARED_WITH_ME, ALL
  };

  public static enum LastModifiedFilter {
    LAST_N_DAYS, OVER_N_DAYS
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Lowercased words produced by withSearchTerm; stays null when that method was never given a
   * non-null argument.
   */
  private final String[] searchTerms;
  private final String[] lastModifiedByUsers;
  private final Timestamp lastModifiedFilterDate;
  private final LastModifiedFilter lastModifiedFilter;
  private final ShareFilterOption shareFilter;
  private final String sortField;
  private final boolean asc;
  private final int startIndex;
  private final int pageSize;
  private final String[] objectUuidsFilter;

  public static final class Builder {
    private String[] lastModifiedByUsers;
    private LastModifiedFilter lastModifiedFilter;
    private Timestamp lastModifiedFilterDate;
    private ShareFilterOption shareFilter;
    private String sortField;
    /**
     * Defaults when not set: ascending order, a start index of 0 and 15 rows per page; every other
     * field stays null.
     */
    private boolean asc = true;
    private int startIndex = 0;
    private int pageSize = 15;
    private String[] searchTerms;
    private String[] objectUuidsFilter;

    public Builder withLastModifiedBy(String[] lastModifiedByUsers) {
      this.lastModifiedByUsers = lastModifiedByUsers;
      return this;
    }

    /**
     * The filter kind and its date are set together, so a later call replaces both.
     */
    public Builder withLastModifiedFilter(LastModifiedFilter lastModifiedFilter, Timestamp lastModifiedFilterDate) {
      this.lastModifiedFilter = lastModifiedFilter;
      this.lastModifiedFilterDate = lastModifiedFilterDate;
      return this;
    }

    public Builder withShareOption(ShareFilterOption shareFilter) {
      this.shareFilter = shareFilter;
      return this;
    }

    public Builder withSortField(String sortField) {
      this.sortField = sortField;
      return this;
    }

    public Builder asc(boolean asc) {
      this.asc = asc;
      return this;
    }

    public Builder withStartIndex(int startIndex) {
      this.startIndex = startIndex;
      return this;
    }

    public Builder withPageSize(int pageSize) {
      this.pageSize = pageSize;
      return this;
    }

    /**
     * Trims, splits on single spaces, drops empty pieces and lowercases the rest. For example, "
     * Sales  Q1 " trims to "Sales  Q1", splits into "Sales", "" and "Q1", and ends as ["sales",
     * "q1"]. A null argument leaves any earlier terms in place, while a blank one gives an empty
     * array.
     */
    public Builder withSearchTerm(String searchTerm) {
      if (searchTerm != null) {
        this.searchTerms = Arrays.stream(searchTerm.trim().split(" "))
                 .filter(Objects::nonNull).filter(term -> !term.isEmpty())
                 .map(String::toLowerCase)
                 .toArray(String[]::new);
      }
      return this;
    }

    /**
     * Stored by reference; if this is never called the field stays null.
     */
    public Builder withObjectUuidsFilter(String[] objectUuidsFilter) {
      this.objectUuidsFilter = objectUuidsFilter;

      return this;
    }

    public ReportQueryCfg build() {
      return new ReportQueryCfg(this);
    }

  }

  private ReportQueryCfg(Builder builder) {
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
  }

  public String[] getSearchTerms() {
    return searchTerms;
  }

  public String[] getLastModifiedByUsers() {
    return lastModifiedByUsers;
  }

  public Timestamp getLastModifiedFilterDate() {
    return lastModifiedFilterDate;
  }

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

  public LastModifiedFilter getLastModifiedFilter() {
    return lastModifiedFilter;
  }

  public String[] getObjectUuidsFilter() { return objectUuidsFilter; }

}
