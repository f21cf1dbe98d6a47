// Stand-in for the maker's BAM (business activity monitoring) event (com.garvilia.bam.domain.BAMEvent).
package com.garvilia.bam.domain;

public class BAMEvent {
	private String eventSource;
	private String operatorName;
	private String processName;
	private String ori;

	public String getEventSource() {
		return eventSource;
	}

	public void setEventSource(String eventSource) {
		this.eventSource = eventSource;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getOri() {
		return ori;
	}

	public void setOri(String ori) {
		this.ori = ori;
	}
}
