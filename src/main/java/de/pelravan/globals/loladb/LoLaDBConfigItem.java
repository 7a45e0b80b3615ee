/*
 * Holds the settings for one stored datapoint: its key, an address array, a type number, a factor
 * and offset, an interval with its type, a value calculation, a map of named references and two
 * lists of trace item names. Items sort by key through compareTo. equals compares every field and
 * treats both trace lists as unordered, while hashCode leaves the lists out. The add methods skip
 * names already held. Removing a cv-values trace name first clears a matching refs entry before
 * touching the list. The getters hand out the stored map and lists themselves, so changes through
 * them alter this item.
 */
package de.pelravan.globals.loladb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * used to  describe an item to store in database.
 * may also have relations/references (eg. for charts or threshold-alerting)
 * 
 */
public class LoLaDBConfigItem implements Comparable<LoLaDBConfigItem> {
	
	/**
	 * 
	 * namespace for "refs.":
	 * 
	 * storage for values to have multiple used ref-info in one item.
	 * use unique names for contained entries! default ones are meant for internal use and will not be generated automatically.
	 * if you write item to db, be sure to add a custom ref-entry (regarding the above namespace) describing your usage
	 * 
	 *
	 */
	public static final String REF_CV_VALUES_TRACEITEMS = "cv-values-traceitem";
	
	public static final String REF_CL_GRAPH_TRACEITEMS = "cl-graph-traceitem";

	/** The order equals sorts the trace names in; a name may be null. */
	private static final Comparator<String> TRACE_NAME_ORDER = Comparator.nullsFirst(Comparator.naturalOrder());
	
	private String key;
	/**
	 * Entries are keyed by the REF_ constants or by custom names; the cv-values add and remove
	 * methods read the entry under REF_CV_VALUES_TRACEITEMS.
	 */
	private HashMap<String,String> refs = new HashMap<>();
	
	/**
	 * Names added through addCvValuesTraceitem never repeat, but the setter stores whatever list
	 * it is given, duplicates included.
	 */
	private ArrayList<String> cvValuesTraceitems = new ArrayList<>();
	private ArrayList<String> clGraphTraceitems = new ArrayList<>();
	
	/**
	 * Compared and hashed by content through Arrays.equals and Arrays.hashCode, so two distinct
	 * arrays with the same numbers count as equal.
	 */
	private int[] address;
	private int datapointType;
	private double factor = 1;
	private double offset = 0;
	private int interval;
	private LoLaDBConfig.IntervalType intervalType;
	private LoLaDBConfig.ValueCalculation valueCalculation;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public HashMap<String, String> getRefs() {
		return refs;
	}
	public void setRefs(HashMap<String, String> refs) {
		this.refs = refs;
	}
	public ArrayList<String> getCvValuesTraceitems() {
		return cvValuesTraceitems;
	}
	public void setCvValuesTraceitems(ArrayList<String> cvValuesTraceitems) {
		this.cvValuesTraceitems = cvValuesTraceitems;
	}
	public void addCvValuesTraceitem(String traceitem) {
		// Null and empty names are dropped, and a name already held in the refs entry is not added
		// to the list as well, so such a name is kept in one place only.
		if(traceitem == null || traceitem.isEmpty()) {
			return;
		}
		if(refs.get(REF_CV_VALUES_TRACEITEMS) != null && refs.get(REF_CV_VALUES_TRACEITEMS).equals(traceitem)) {
			return;
		}
		if(cvValuesTraceitems.contains(traceitem)) {
			return;
		}
		cvValuesTraceitems.add(traceitem);
	}
	/**
	 * The refs entry is checked first, and a match removes only that entry. For example, if refs
	 * holds "t1" and the list also holds "t1", the first call clears the refs entry and a second
	 * call removes "t1" from the list.
	 */
	public boolean removeCvValuesTraceitem(String traceitem) {
		String refTraceitem = refs.get(REF_CV_VALUES_TRACEITEMS);
		if(refTraceitem != null && refTraceitem.equals(traceitem)) {
			refs.remove(REF_CV_VALUES_TRACEITEMS);
			return true;
		}
		return cvValuesTraceitems.remove(traceitem);
	}
	public ArrayList<String> getClGraphTraceitems() {
		return clGraphTraceitems;
	}
	public void setClGraphTraceitems(ArrayList<String> clGraphTraceitems) {
		this.clGraphTraceitems = clGraphTraceitems;
	}
	public void addClGraphTraceitem(String traceitem) {
		// Unlike the cv-values variant, this accepts null and empty names and does not consult
		// refs.
		if(clGraphTraceitems.contains(traceitem)) {
			return;
		}
		clGraphTraceitems.add(traceitem);
	}
	public boolean removeClGraphTraceitem(String traceitem) {
		return clGraphTraceitems.remove(traceitem);
	}
	public int[] getAddress() {
		return address;
	}
	public void setAddress(int[] address) {
		this.address = address;
	}
	public int getDatapointType() {
		return datapointType;
	}
	public void setDatapointType(int datapointType) {
		this.datapointType = datapointType;
	}
	public double getFactor() {
		return factor;
	}
	public void setFactor(double factor) {
		this.factor = factor;
	}
	public double getOffset() {
		return offset;
	}
	public void setOffset(double offset) {
		this.offset = offset;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public LoLaDBConfig.IntervalType getIntervalType() {
		return intervalType;
	}
	public void setIntervalType(LoLaDBConfig.IntervalType intervalType) {
		this.intervalType = intervalType;
	}
	
	public LoLaDBConfig.ValueCalculation getValueCalculation() {
		return valueCalculation;
	}
	public void setValueCalculation(LoLaDBConfig.ValueCalculation valueCalculation) {
		this.valueCalculation = valueCalculation;
	}
	
	/**
	 * @return a negative value if key of this item is lower than key of <i>configItem</i>, a positive value if this one is greater and 0 if both are equal
	 */
	@Override
	public int compareTo( LoLaDBConfigItem configItem ) {
		// A null key on either item throws NullPointerException.
		return (getKey().compareTo(configItem.getKey()));
	}
	
	/**
	 * The two trace lists are left out of the hash. Items equal under equals still hash alike,
	 * because every field that is hashed is also compared in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(address);
		result = prime * result + datapointType;
		long temp;
		temp = Double.doubleToLongBits(factor);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + interval;
		result = prime * result + ((intervalType == null) ? 0 : intervalType.hashCode());
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		temp = Double.doubleToLongBits(offset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((refs == null) ? 0 : refs.hashCode());
		result = prime * result + ((valueCalculation == null) ? 0 : valueCalculation.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LoLaDBConfigItem other = (LoLaDBConfigItem) obj;
		if (!Arrays.equals(address, other.address)) {
			return false;
		}
		if (datapointType != other.datapointType) {
			return false;
		}
		// Comparing bit patterns makes NaN equal NaN and 0.0 differ from -0.0, which matches how
		// hashCode mixes these doubles.
		if (Double.doubleToLongBits(factor) != Double.doubleToLongBits(other.factor)) {
			return false;
		}
		if (interval != other.interval) {
			return false;
		}
		if (intervalType != other.intervalType) {
			return false;
		}
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!key.equals(other.key)) {
			return false;
		}
		if (Double.doubleToLongBits(offset) != Double.doubleToLongBits(other.offset)) {
			return false;
		}
		if (refs == null) {
			if (other.refs != null) {
				return false;
			}
		} else if (!refs.equals(other.refs)) {
			return false;
		}
		if (valueCalculation != other.valueCalculation) {
			return false;
		}
		if(cvValuesTraceitems == null && other.cvValuesTraceitems != null) {
			return false;
		}
		if(cvValuesTraceitems != null && other.cvValuesTraceitems == null) {
			return false;
		}
		if(cvValuesTraceitems.size() != other.cvValuesTraceitems.size()) {
			return false;
		}
		// Sorted copies make order irrelevant without changing the stored lists, so ["b","a"]
		// equals ["a","b"]. Duplicates still count, so ["a","a"] differs from ["a","b"] although
		// the sizes match. TRACE_NAME_ORDER puts nulls first so that a null name does not throw
		// during sorting.
		ArrayList<String> thisCvValuesTraceItems = new ArrayList<>(cvValuesTraceitems);
		ArrayList<String> otherCvValuesTraceItems = new ArrayList<>(other.cvValuesTraceitems);
		Collections.sort(thisCvValuesTraceItems, TRACE_NAME_ORDER);
		Collections.sort(otherCvValuesTraceItems, TRACE_NAME_ORDER);
		if(!thisCvValuesTraceItems.equals(otherCvValuesTraceItems)) {
			return false;
		}
		
		if(clGraphTraceitems == null && other.clGraphTraceitems != null) {
			return false;
		}
		if(clGraphTraceitems != null && other.clGraphTraceitems == null) {
			return false;
		}
		if(clGraphTraceitems.size() != other.clGraphTraceitems.size()) {
			return false;
		}
		// Same order-insensitive comparison as for the cv-values list above.
		ArrayList<String> thisClGraphItems = new ArrayList<>(clGraphTraceitems);
		ArrayList<String> otherClGraphItems = new ArrayList<>(other.clGraphTraceitems);
		Collections.sort(thisClGraphItems, TRACE_NAME_ORDER);
		Collections.sort(otherClGraphItems, TRACE_NAME_ORDER);
		if(!thisClGraphItems.equals(otherClGraphItems)) {
			return false;
		}
		return true;
	}
	
	
}
