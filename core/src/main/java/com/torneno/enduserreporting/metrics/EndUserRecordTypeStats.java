/*
 * Holds thirteen record type counts as one immutable value: ten split by a source label and three
 * about data fabric visibility and overrides. Callers get a builder from builder(), chain setters
 * for the counts they know, then call build(), which hands the builder to the private constructor
 * to copy every field across. Until build() the counts live only in the builder's package-visible
 * Long fields; after it the snapshot holds its own final primitives. The getters and toString only
 * read those copies.
 */
package com.torneno.enduserreporting.metrics;

/**
 * Immutable snapshot of record type counts, built only through builder(); any count whose setter
 * is never called is 0.
 */
public class EndUserRecordTypeStats
{
    /**
     * All fields are final primitives assigned once in the constructor, so an instance cannot
     * change after build(), and Java's final-field rules let other threads see the constructed
     * values without extra locking.
     */
    private final long numSsaRecordTypes;
    private final long numAppianDbRecordTypes;
    private final long numMariaDbRecordTypes;
    private final long numMysqlRecordTypes;
    private final long numPostgresqlRecordTypes;
    private final long numSqlServerRecordTypes;
    private final long numOracleRecordTypes;
    private final long numDb2RecordTypes;
    private final long numSfRecordTypes;
    private final long numXbrRecordTypes;
    /**
     * Data fabric visibility and override counts are separate from the per-source counts; nothing
     * here relates them or checks that they add up.
     */
    private final long numVisibleInDataFabricRecordTypes;
    private final long numShowInDataFabricOverrideRecordTypes;
    private final long numHideInDataFabricOverrideRecordTypes;

    /**
     * Unboxes each builder Long. The builder fields are package-visible, so a null assigned to one
     * directly from this package would throw NullPointerException here.
     */
    private EndUserRecordTypeStats(EndUserRecordTypesStatsBuilder statsBuilder) {
        // Assignment order does not matter because each line reads a single builder field; a new
        // count needs a field here, a builder field and setter, a getter and a toString entry, or
        // its value never reaches the snapshot.
        this.numSsaRecordTypes = statsBuilder.numSsaRecordTypes;
        this.numAppianDbRecordTypes = statsBuilder.numAppianDbRecordTypes;
        this.numMariaDbRecordTypes = statsBuilder.numMariaDbRecordTypes;
        this.numMysqlRecordTypes = statsBuilder.numMysqlRecordTypes;
        this.numPostgresqlRecordTypes = statsBuilder.numPostgresqlRecordTypes;
        this.numSqlServerRecordTypes = statsBuilder.numSqlServerRecordTypes;
        this.numOracleRecordTypes = statsBuilder.numOracleRecordTypes;
        this.numDb2RecordTypes = statsBuilder.numDb2RecordTypes;
        this.numSfRecordTypes = statsBuilder.numSfRecordTypes;
        this.numXbrRecordTypes = statsBuilder.numXbrRecordTypes;
        this.numVisibleInDataFabricRecordTypes = statsBuilder.numVisibleInDataFabricRecordTypes;
        this.numShowInDataFabricOverrideRecordTypes = statsBuilder.numShowInDataFabricOverrideRecordTypes;
        this.numHideInDataFabricOverrideRecordTypes = statsBuilder.numHideInDataFabricOverrideRecordTypes;
    }

    /**
     * Each call returns a fresh builder, so counts from earlier builds never carry over.
     */
    public static EndUserRecordTypesStatsBuilder builder() {
        return new EndUserRecordTypesStatsBuilder();
    }

    /**
     * Getters return the stored value as is; a count whose setter was never called reads back as
     * 0, so 0 cannot tell an unset count from a real zero.
     */
    public long getNumSsaRecordTypes()
    {
        return numSsaRecordTypes;
    }

    public long getNumAppianDbRecordTypes()
    {
        return numAppianDbRecordTypes;
    }

    public long getNumMariaDbRecordTypes()
    {
        return numMariaDbRecordTypes;
    }

    public long getNumMysqlRecordTypes()
    {
        return numMysqlRecordTypes;
    }

    public long getNumPostgresqlRecordTypes()
    {
        return numPostgresqlRecordTypes;
    }

    public long getNumSqlServerRecordTypes()
    {
        return numSqlServerRecordTypes;
    }

    public long getNumOracleRecordTypes()
    {
        return numOracleRecordTypes;
    }

    public long getNumDb2RecordTypes()
    {
        return numDb2RecordTypes;
    }

    public long getNumSfRecordTypes()
    {
        return numSfRecordTypes;
    }

    public long getNumXbrRecordTypes()
    {
        return numXbrRecordTypes;
    }

    public long getNumVisibleInDataFabricRecordTypes()
    {
        return numVisibleInDataFabricRecordTypes;
    }

    public long getNumShowInDataFabricOverrideRecordTypes()
    {
        return numShowInDataFabricOverrideRecordTypes;
    }

    public long getNumHideInDataFabricOverrideRecordTypes()
    {
        return numHideInDataFabricOverrideRecordTypes;
    }

    /**
     * Concatenates every count in declaration order; for example, a snapshot built with only
     * numOracleRecordTypes(3) prints numOracleRecordTypes=3 and 0 for each of the other twelve.
     */
    @Override
    public String toString()
    {
        return "EndUserRecordTypeStats [numSsaRecordTypes=" + numSsaRecordTypes + ", numAppianDbRecordTypes=" + numAppianDbRecordTypes
            + ", numMariaDbRecordTypes=" + numMariaDbRecordTypes + ", numMysqlRecordTypes=" + numMysqlRecordTypes
            + ", numPostgresqlRecordTypes=" + numPostgresqlRecordTypes + ", numSqlServerRecordTypes=" + numSqlServerRecordTypes
            + ", numOracleRecordTypes=" + numOracleRecordTypes + ", numDb2RecordTypes=" + numDb2RecordTypes
            + ", numSfRecordTypes=" + numSfRecordTypes + ", numXbrRecordTypes=" + numXbrRecordTypes
            + ", numVisibleInDataFabricRecordTypes=" + numVisibleInDataFabricRecordTypes
            + ", numShowInDataFabricOverrideRecordTypes=" + numShowInDataFabricOverrideRecordTypes
            + ", numHideInDataFabricOverrideRecordTypes=" + numHideInDataFabricOverrideRecordTypes + "]";
    }

    /**
     * Mutable and holds no lock, so setter calls on one builder from several threads are not
     * coordinated; build() copies whatever values the fields hold at that moment.
     */
    public static class EndUserRecordTypesStatsBuilder
    {
        /**
         * Boxed, but they start at 0L, and the setters take primitive long, so they stay non-null
         * unless assigned directly within the package.
         */
        Long numSsaRecordTypes = 0L;
        Long numAppianDbRecordTypes = 0L;
        Long numMariaDbRecordTypes = 0L;
        Long numMysqlRecordTypes = 0L;
        Long numPostgresqlRecordTypes = 0L;
        Long numSqlServerRecordTypes = 0L;
        Long numOracleRecordTypes = 0L;
        Long numDb2RecordTypes = 0L;
        Long numSfRecordTypes = 0L;
        Long numXbrRecordTypes = 0L;
        Long numVisibleInDataFabricRecordTypes = 0L;
        Long numShowInDataFabricOverrideRecordTypes = 0L;
        Long numHideInDataFabricOverrideRecordTypes = 0L;

        /**
         * Private, so from outside EndUserRecordTypeStats a builder can only be obtained through
         * builder().
         */
        private EndUserRecordTypesStatsBuilder() {

        }

        /**
         * Setters accept any long, including negative values. A later call overwrites an earlier
         * one, and each returns this for chaining.
         */
        public EndUserRecordTypesStatsBuilder numSsaRecordTypes(long numSsaRecordTypes) {
            // The primitive argument is autoboxed into the Long field; for example
            // numSsaRecordTypes(5).numSsaRecordTypes(7) leaves 7 in the builder and 7 in any
            // snapshot built after it.
            this.numSsaRecordTypes = numSsaRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numAppianDbRecordTypes(long numAppianDbRecordTypes) {
            this.numAppianDbRecordTypes = numAppianDbRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numMariaDbRecordTypes(long numMariaDbRecordTypes) {
            this.numMariaDbRecordTypes = numMariaDbRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numMysqlRecordTypes(long numMysqlRecordTypes) {
            this.numMysqlRecordTypes = numMysqlRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numPostgresqlRecordTypes(long numPostgresqlRecordTypes) {
            this.numPostgresqlRecordTypes = numPostgresqlRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numSqlServerRecordTypes(long numSqlServerRecordTypes) {
            this.numSqlServerRecordTypes = numSqlServerRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numOracleRecordTypes(long numOracleRecordTypes) {
            this.numOracleRecordTypes = numOracleRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numDb2RecordTypes(long numDb2RecordTypes) {
            this.numDb2RecordTypes = numDb2RecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numSfRecordTypes(long numSfRecordTypes) {
            this.numSfRecordTypes = numSfRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numXbrRecordTypes(long numXbrRecordTypes) {
            this.numXbrRecordTypes = numXbrRecordTypes;
            return this;
        }

        /**
         * Setting the visible count leaves the show and hide override counts untouched; visible 10
         * with no override setters called builds a snapshot reporting 10, 0 and 0.
         */
        public EndUserRecordTypesStatsBuilder numVisibleInDataFabricRecordTypes(long numVisibleInDataFabricRecordTypes) {
            this.numVisibleInDataFabricRecordTypes = numVisibleInDataFabricRecordTypes;
            return this;
        }

        /**
         * Show and hide overrides are counted separately, so setting one never adjusts the other.
         */
        public EndUserRecordTypesStatsBuilder numShowInDataFabricOverrideRecordTypes(long numShowInDataFabricOverrideRecordTypes) {
            this.numShowInDataFabricOverrideRecordTypes = numShowInDataFabricOverrideRecordTypes;
            return this;
        }

        public EndUserRecordTypesStatsBuilder numHideInDataFabricOverrideRecordTypes(long numHideInDataFabricOverrideRecordTypes) {
            this.numHideInDataFabricOverrideRecordTypes = numHideInDataFabricOverrideRecordTypes;
            return this;
        }

        /**
         * Copies the current values, so the builder can be changed and built again without
         * altering stats already built.
         */
        public EndUserRecordTypeStats build() {
            // Passes the builder itself, and the constructor reads each field once; a builder
            // reused after build() keeps the values it already held instead of going back to 0, so
            // a second build() without new setters yields an equal snapshot.
            return new EndUserRecordTypeStats(this);
        }
    }
}
