// Stand-in for the maker's BAM event log (com.garvilia.bam.domain.BAMLogHelper): writes each event to the log4j
// logger "BAM".
package com.garvilia.bam.domain;

import org.apache.log4j.Logger;

public class BAMLogHelper {
	private static final Logger log = Logger.getLogger("BAM");
	private final BAMEvent event;

	public BAMLogHelper(BAMEvent event) {
		this.event = event;
	}

	public void logToBAM(String message, String type, String status, String extra) throws Exception {
		log.info("source=" + event.getEventSource() + " operator=" + event.getOperatorName() + " process="
				+ event.getProcessName() + " ori=" + event.getOri() + " type=" + type + " status=" + status
				+ " message=" + message + (extra.length() > 0 ? " " + extra : ""));
	}
}
