/*
 * Holds one Node Manager policy as values fixed by the constructor, and converts each of its five
 * enums to and from its database string. All ten conversion methods go through two generic
 * helpers: a constant is written as its name and read back by exact, case-sensitive name match, so
 * a stored string round-trips only if it spells a name letter for letter.
 */
package com.seltelin.datacenter;

import com.seltelin.smc.ManagedSystem;

/**
 * An IPMI Node Manager policy of a managed system: a power limit, or an inlet-temperature
 * trigger, enforced on a domain of the platform during a time window
 */
public class IpmiNodeManagerPolicy {

	public enum EnforceConfig { Enabled, Disabled }

	public enum CurrentState { Active, Suspended }

	/** The domains that IPMI Node Manager limits */
	public enum LimitDomain { EntirePlatform, CpuSubsystem, MemorySubsystem }

	/** Power: a power limit; Thermal: an inlet-temperature trigger, the one that keeps the trigger value */
	public enum PolicyType { Power, Thermal }

	public enum SensorOperator { GreaterThan, LessThan }

	private ManagedSystem managedSystem;
	private int id;
	private String name;
	private EnforceConfig enforceConfig;
	/**
	 * Nothing checks the window: hours outside 0-23, minutes outside 0-59, or an end before the
	 * start are stored as passed.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private int enforceDays;
	private CurrentState currentState;
	private LimitDomain limitDomain;
	private PolicyType policyType;
	private int limitValue;
	/**
	 * Unlike the int fields, the four wrapper-typed fields here can hold null, so readers must
	 * check before unboxing.
	 */
	private Integer triggerValue;
	private Integer hardwareSensorId;
	private SensorOperator sensorOperator;
	private Float hardwareSensorValue;

	/**
	 * Stores each argument as given, with no checks; there are no setters, so changing a policy
	 * means building a new one.
	 */
	public IpmiNodeManagerPolicy(ManagedSystem managedSystem, int id, String name, EnforceConfig enforceConfig,
			int startHour, int startMinute, int endHour, int endMinute, int enforceDays,
			CurrentState currentState, LimitDomain limitDomain, PolicyType policyType, int limitValue,
			Integer triggerValue, Integer hardwareSensorId, SensorOperator sensorOperator, Float hardwareSensorValue) {
		this.managedSystem = managedSystem;
		this.id = id;
		this.name = name;
		this.enforceConfig = enforceConfig;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.enforceDays = enforceDays;
		this.currentState = currentState;
		this.limitDomain = limitDomain;
		this.policyType = policyType;
		this.limitValue = limitValue;
		this.triggerValue = triggerValue;
		this.hardwareSensorId = hardwareSensorId;
		this.sensorOperator = sensorOperator;
		this.hardwareSensorValue = hardwareSensorValue;
	}

	public ManagedSystem getManagedSystem() {
		return managedSystem;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public EnforceConfig getEnforceConfig() {
		return enforceConfig;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public int getEnforceDays() {
		return enforceDays;
	}

	public CurrentState getCurrentState() {
		return currentState;
	}

	public LimitDomain getLimitDomain() {
		return limitDomain;
	}

	public PolicyType getPolicyType() {
		return policyType;
	}

	public int getLimitValue() {
		return limitValue;
	}

	public Integer getTriggerValue() {
		return triggerValue;
	}

	public Integer getHardwareSensorId() {
		return hardwareSensorId;
	}

	public SensorOperator getSensorOperator() {
		return sensorOperator;
	}

	public Float getHardwareSensorValue() {
		return hardwareSensorValue;
	}

	/**
	 * Each resolve method passes its enum's class to resolve: resolveEnforceConfig("Disabled")
	 * gives Disabled, while "disabled" or " Disabled" gives null, since nothing is trimmed or
	 * case-folded.
	 */
	public static EnforceConfig resolveEnforceConfig(String value) {
		return resolve(EnforceConfig.class, value);
	}

	public static CurrentState resolveCurrentState(String value) {
		return resolve(CurrentState.class, value);
	}

	public static LimitDomain resolveLimitDomain(String value) {
		return resolve(LimitDomain.class, value);
	}

	public static PolicyType resolvePolicyType(String value) {
		return resolve(PolicyType.class, value);
	}

	public static SensorOperator resolveSensorOperator(String value) {
		return resolve(SensorOperator.class, value);
	}

	/**
	 * Each string method returns the constant's name through dbString, whichever of the two naming
	 * styles it uses; getPolicyTypeDbString(PolicyType.Thermal) gives "Thermal", which
	 * resolvePolicyType turns back into Thermal.
	 */
	public static String getEnforceConfigString(EnforceConfig value) {
		return dbString(value);
	}

	public static String getCurrentStateString(CurrentState value) {
		return dbString(value);
	}

	public static String getLimitDomainDbString(LimitDomain value) {
		return dbString(value);
	}

	public static String getPolicyTypeDbString(PolicyType value) {
		return dbString(value);
	}

	public static String getSensorOperatorDbString(SensorOperator value) {
		return dbString(value);
	}

	/**
	 * @return the constant whose database string (its name) is the value; null for null or unknown
	 */
	private static <E extends Enum<E>> E resolve(Class<E> type, String value) {
		// Returns the first constant, in declaration order, whose name equals the value; names are
		// unique, so at most one matches, and null matches none.
		for(E constant : type.getEnumConstants()) {
			if(constant.name().equals(value)) {
				return constant;
			}
		}
		return null;
	}

	/**
	 * @return the database string of the constant, its name; "" for null
	 */
	private static String dbString(Enum<?> value) {
		// Null becomes an empty string instead of a NullPointerException from name(); no constant
		// has an empty name, so resolve turns it back into null.
		return (value == null ? "" : value.name());
	}
}
