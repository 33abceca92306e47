/*
 * Converts SSA mining KPI decorators to and from their DTO, and adds their values to expression
 * dictionaries. Both conversions look up the underlying mining KPI through the mining KPI service.
 * Converting from an entity also converts the KPI's scope, and converting from a DTO attaches the
 * stored KPI entity. addAdditionalValuesToDictionary writes the KPI, its scope, the threshold
 * flag, the time period and the mining process id into a builder the caller supplies.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.rdbms.ImmutableDictionaryBuilder;
import com.torneno.streamingjson.JsonParseException;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;
import com.torneno.type.cdt.value.SsaMiningKpiDto;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsaMiningKpiConverter implements SsaObjectConverter<SsaMiningKpiDecorator, SsaMiningKpiDto> {

    private static final Logger LOG = LoggerFactory.getLogger(SsaMiningKpiConverter.class);

    private final MiningKpiService miningKpiService;
    private final CustomKpiDtoConverter kpiDtoConverter;
    private final ProcessMiningScopeDtoConverter processMiningScopeDtoConverter;

    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public SsaMiningKpiConverter(
        MiningKpiService miningKpiService,
        CustomKpiDtoConverter kpiDtoConverter,
        ProcessMiningScopeDtoConverter processMiningScopeDtoConverter) {
        this.miningKpiService = miningKpiService;
        this.kpiDtoConverter = kpiDtoConverter;
        this.processMiningScopeDtoConverter = processMiningScopeDtoConverter;
    }

    @Override
    public Class<SsaMiningKpiDecorator> getEntityClass() {
        return SsaMiningKpiDecorator.class;
    }

    @Override
    public Class<SsaMiningKpiDto> getDtoClass() {
        return SsaMiningKpiDto.class;
    }

    @Override
    public SsaObjectType getSsaObjectType() {
        return SsaMiningKpiDashboardItemDecoratorType.MINING_KPI_DECORATOR_TYPE;
    }

    @Override
    public void addAdditionalValuesToDictionary(SsaMiningKpiDecorator ssaMiningKpi, AppianScriptContext context,
            ImmutableDictionaryBuilder dictionaryBuilder) {
        // The KPI lookup runs first, and any failure is rethrown as a RuntimeException, so no
        // further keys are added when it fails; a null KPI id also fails here, when it is unboxed
        // to long.
        try {
            resolveMiningKpiAsValue(dictionaryBuilder, ssaMiningKpi.getMiningKpiId());
        } catch (Exception e) {
            throw new RuntimeException("Failed to fetch mining kpi when adding additional values to dictionary", e);
        }
        // The decorator's time period and mining process must be non-null here; showThreshold is
        // written as the platform's boolean constants rather than a Java boolean.
        dictionaryBuilder.put("miningKpiId",
            Type.INTEGER.valueOf(ssaMiningKpi.getMiningKpiId().intValue()));
        dictionaryBuilder.put("showThreshold",
            Type.BOOLEAN.valueOf(ssaMiningKpi.isShowThreshold() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
        dictionaryBuilder.put("timePeriod",
            Type.STRING.valueOf(ssaMiningKpi.getTimePeriod().getPmfgTimePeriod().value()));
        dictionaryBuilder.put("miningProcessId",
            Type.INTEGER.valueOf(ssaMiningKpi.getMiningProcess().getId().intValue()));
    }

    /**
     * A KPI id with no stored KPI is not an error here: both miningKpi and miningScope are still
     * put, as null values.
     */
    private void resolveMiningKpiAsValue(ImmutableDictionaryBuilder dictionaryBuilder, long miningKpiId) {
        MiningKpi miningKpi = miningKpiService.get(miningKpiId);

        Value<?> miningKpiValue = Type.NULL.nullValue();
        Value<?> miningScopeValue = Type.NULL.nullValue();
        if (miningKpi != null) {
            miningKpiValue = kpiDtoConverter.convertFromEntity(miningKpi).toValue();
            MiningScope scope = miningKpi.getMiningScope();
            miningScopeValue = processMiningScopeDtoConverter.convertToDtoFromScope(scope).toValue();
        }
        dictionaryBuilder.put("miningKpi", miningKpiValue);
        dictionaryBuilder.put("miningScope", miningScopeValue);
    }

    @Override
    public SsaMiningKpiDto convertFromEntity(SsaMiningKpiDecorator ssaMiningKpi) {
        ProcessMiningCustomKpiDto miningKpiDto;
        ProcessMiningScopeDto miningScopeDto;
        try {
            // Unlike the dictionary path, this has no null check: if the service finds no KPI, the
            // failure inside this block is wrapped in a RuntimeException, and no DTO with empty
            // fields is produced.
            MiningKpi miningKpi = miningKpiService.get(ssaMiningKpi.getMiningKpiId());
            miningKpiDto = kpiDtoConverter.convertFromEntity(miningKpi);
            MiningScope miningScope = miningKpi.getMiningScope();
            miningScopeDto = processMiningScopeDtoConverter.convertToDtoFromScope(miningScope);
        } catch (Exception e) {
            throw new RuntimeException("Failed to fetch mining kpi when converting from entity", e);
        }

        // The audit fields take usernames and the last-updated timestamp, and the time period is
        // stored in its filter-group form.
        SsaMiningKpiDto ssaMiningKpiDto = new SsaMiningKpiDto();
        ssaMiningKpiDto.setMiningKpi(miningKpiDto);
        ssaMiningKpiDto.setMiningScope(miningScopeDto);
        ssaMiningKpiDto.setId(ssaMiningKpi.getId());
        ssaMiningKpiDto.setUuid(ssaMiningKpi.getUuid());
        ssaMiningKpiDto.setName(ssaMiningKpi.getName());
        ssaMiningKpiDto.setDescription(ssaMiningKpi.getDescription());
        ssaMiningKpiDto.setCreatedBy(ssaMiningKpi.getCreatedByUsername());
        ssaMiningKpiDto.setCreatedTs(ssaMiningKpi.getCreatedTs());
        ssaMiningKpiDto.setUpdatedBy(ssaMiningKpi.getUpdatedByUsername());
        ssaMiningKpiDto.setUpdatedTs(ssaMiningKpi.getLastUpdatedTs());
        ssaMiningKpiDto.setTimePeriod(ssaMiningKpi.getTimePeriod().getPmfgTimePeriod());
        ssaMiningKpiDto.setShowThreshold(ssaMiningKpi.isShowThreshold());
        return ssaMiningKpiDto;
    }

    @Override
    public SsaMiningKpiDecorator convertFromDto(SsaMiningKpiDto ssaMiningKpiDto) {
        SsaMiningKpiDecorator ssaMiningKpi = new SsaMiningKpiDecoratorImpl();
        Long kpiId = ssaMiningKpiDto.getId();
        // Negative DTO ids map to a null id, so -1 becomes null and 7 stays 7; the DTO id must be
        // non-null, because the comparison unboxes it.
        ssaMiningKpi.setId(kpiId < 0 ? null : kpiId);
        ssaMiningKpi.setUuid(ssaMiningKpiDto.getUuid());
        ssaMiningKpi.setName(ssaMiningKpiDto.getName());
        ssaMiningKpi.setDescription(ssaMiningKpiDto.getDescription());

        // The nested mining KPI DTO must be present, but its id may be null, and then no KPI
        // entity is attached; otherwise the entity is loaded from the service.
        Long miningKpiId = ssaMiningKpiDto.getMiningKpi().getId();
        if (miningKpiId != null) {
            ssaMiningKpi.setMiningKpi(miningKpiService.get(miningKpiId));
        }
        // Creator, updater and timestamps are not copied back from the DTO, and the time period is
        // set only when the DTO has one.
        ssaMiningKpi.setShowThreshold(ssaMiningKpiDto.isShowThreshold());
        ProcessMiningFilterGroupAnalysisTimePeriod miningKpiTimePeriod = ssaMiningKpiDto.getTimePeriod();
        if (miningKpiTimePeriod != null) {
            ssaMiningKpi.setTimePeriod(
                    SsaMiningKpiTimePeriodOption.valueOfFromPmfgTimePeriodOption(miningKpiTimePeriod));
        }
        return ssaMiningKpi;
    }

    @Override
    public ImmutableDictionary getConfigJsonAsDictionary(SsaMiningKpiDecorator ssaObject, AppianScriptContext context)
            throws JsonParseException {
        // Always returns an empty dictionary without parsing anything, so the declared
        // JsonParseException is not thrown here.
        return ImmutableDictionary.empty();
    }

}
