/*
 * Turns fixed-layout, space-aligned response text into a list of domain objects (Name, Vehicle,
 * Address, Property) and records a source name and description for it. parseText splits the text
 * into lines and lets parseHeaderLine set sourceName and description from the first usable header
 * line. It then offers the whole text to a fixed chain of handler methods and stops at the first
 * one that claims it. Each handler returns true to mean "not mine, keep going" and appends what it
 * extracts to the shared domList, which parseText replaces on every call. The remaining private
 * helpers decode name lines, address lines, column slices and key/value maps for the handlers.
 */
package com.garvilia.leaccess.parsers;

import com.garvilia.coreutil.DATE;
import com.garvilia.coreutil.JXMLTools;
import com.garvilia.coreutil.LEINParsingTools;
import com.garvilia.coreutil.ParsingTools;
import com.garvilia.coreutil.STRUTIL;
import com.garvilia.leaccess.util.LeinFunctions;
import com.garvilia.leaccess.util.SOSFunctions;
import com.garvilia.tims.Address;
import com.garvilia.tims.Incident;
import com.garvilia.tims.Name;
import com.garvilia.tims.Property;
import com.garvilia.tims.Propertygun;
import com.garvilia.tims.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * A parser to parse out text output that is laid out in set formats using spaces.
 *
 */
public class UnformattedTextParser {
    /** logging variable */
    private static Logger log = Logger.getLogger(UnformattedTextParser.class);
    /** the master domain object */
    protected Incident theIncident;
    /** the list that will become the master domain object */
    protected List<Object> domList;

    /**
     * Set only by the header-parsing methods and never reset by parseText, so when no header
     * pattern matches, the value from an earlier call stays in place.
     */
    protected String sourceName;
    /**
     * Holds either the whole trimmed header line or the same text as sourceName, depending on
     * which header branch matched.
     */
    protected String description;

    /**
     * Constructor
     */
    public UnformattedTextParser() {
        super();
    }

    /** 
     * Parses the content with the first handler that recognizes it.
     * 
     * @return true if a handler recognized the content
     */
    public boolean parseText(String content) {
        // Keep-parsing flag for the chain below. Every handler returns true when it did not
        // recognize the content, so the order of the blocks decides which handler wins when two
        // formats could both match.
        boolean parseContent = true;
        // A fresh list is made on every call, so objects from an earlier parse are dropped; a list
        // obtained earlier through getDomainObject still holds the old results.
        domList = new ArrayList<Object>();
        String[] lines = STRUTIL.Split(content, '\n');

        int currentLineNumber = 0;
        String headerLine = lines[currentLineNumber];
        // Header parsing runs before any handler and does not affect parseContent; it only fills
        // sourceName and description, and it may move on to later lines by recursion.
        parseHeaderLine(headerLine, lines, currentLineNumber, content);

        if (parseContent) {
            // First link of the chain. Each later block runs only while parseContent is still
            // true, that is, while no earlier handler has claimed the content.
            parseContent = handleCCW(content);
        }

        if (parseContent) {
            parseContent = handleCriminalHistory(content);
        }

        if (parseContent) {
            parseContent = handleDealerLookup(content);
        }

        if (parseContent) {
            parseContent = handleInqComplete(content);
        }

        if (parseContent) {
            // This handler sets the flag to false only when it finds at least one paragraph that
            // contains a gun record; other "MKE/" paragraphs let the chain continue.
            parseContent = handleNCICResponse(content);
        }

        if (parseContent) {
            parseContent = handleNCICStolenResponse(content);
        }

        if (parseContent) {
            parseContent = handleNameList(content);
        }

        if (parseContent) {
            parseContent = handleNameResponse(content);
        }

        if (parseContent) {
            // Runs after the plain name-list and name-response handlers, so a response that also
            // carries their markers is parsed by them and never reaches this one.
            parseContent = handleChargeNameList(content);
        }

        if (parseContent) {
            parseContent = handlePlateResponse(content);
        }

        if (parseContent) {
            parseContent = handleSOS78Response(content);
        }

        if (parseContent) {
            parseContent = handleSOSBreathPosted(content);
        }

        if (parseContent) {
            parseContent = handleSOSNameChange(content);
        }

        if (parseContent) {
            parseContent = handleSOSNameList(content);
        }

        if (parseContent) {
            parseContent = handleSOSNoTitleResponse(content);
        }

        if (parseContent) {
            // handleSOVehicle only looks at the third line of the first paragraph for "52;" or
            // "56;". Placed before handleSOSVehicle_52_53_56, it wins for those markers whenever
            // it finds a body style.
            parseContent = handleSOSVehicle(content);
        }

        if (parseContent) {
            parseContent = handleSOSVehicle10_11_13_14(content);
        }

        if (parseContent) {
            parseContent = handleSOSVehicle21_25(content);
        }

        if (parseContent) {
            parseContent = handleSOSVehicleResponse(content);
        }

        if (parseContent) {
            parseContent = handleSOSVehicle_22(content);
        }

        if (parseContent) {
            parseContent = handleSOSVehicle_52_53_56(content);
        }

        if (parseContent) {
            parseContent = handleSOSZNameList(content);
        }

        if (parseContent) {
            parseContent = handleTitleInfo(content);
        }

        if (parseContent) {
            parseContent = handleVehicleSOS66Response(content);
        }

        if (parseContent) {
            parseContent = handleViolationsReport(content);
        }

        // Turns the keep-parsing flag into the method's result: a flag still true means no handler
        // recognized the content, so false is returned.
        if (parseContent) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Walks down from the given line until a header yields a decision. A line with fewer than two
     * tokens goes to the next line. A first token "A" or ".A" leads to an ORI check or takes the
     * second token as the source. Any other line is tested against known error-message and
     * host-message patterns. Only the short-line case and an ORI with no later "A" advance to the
     * next line.
     */
    private void parseHeaderLine(String headerLine, String[] lines,
            int currentLineNumber, String content) {
        headerLine = headerLine.trim();
        StringTokenizer words = new StringTokenizer(headerLine);
        int nextLine = currentLineNumber+1;
        int tokenCount = words.countTokens();
        boolean gotoNextLine = false;
        // A blank line or a single-word line carries no source, so the next line is tried, for
        // example a leading empty line before the real header.
        if (tokenCount < 2) {
            gotoNextLine = true;
        } else {
            String firstWord = words.nextToken();
            if ("A".equals(firstWord) || ".A".equals(firstWord)) {
                String sourceComputer = words.nextToken();
                if (JXMLTools.IsORI(sourceComputer)) {
                    gotoNextLine = handleORIinFirstLine(sourceComputer, headerLine, lines, currentLineNumber, content);
                } else if (Character.isUpperCase(sourceComputer.charAt(0))) {
                    sourceName = sourceComputer;
                    description = headerLine;
                } else {
                    // A second token that starts with a lowercase letter or a non-letter gives no
                    // source name. The whole content, not just the header, is then searched for
                    // the corrections text, and if it is absent the fields keep their previous
                    // values.
                    extractInconsiderateHostSource(content);
                }
            } else {
                // Header patterns are tried first; the host-message check runs only when none of
                // them set a source.
                boolean set = extractInconsiderateTPSource(headerLine, content);
                if (!set) {
                    handleLEINHostMessage(headerLine);
                }
            }
        }
        // The bound check ends the recursion on the last line, so its depth is at most the number
        // of lines in the content.
        if (gotoNextLine && nextLine < lines.length) {
            parseHeaderLine(lines[nextLine], lines, nextLine, content);
        }
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live list itself, typed as Object, so later parses or clearDOMList change what
     * the caller holds.
     */
    public Object getDomainObject() {
        return domList;
    }

    /**
     * domList starts as null and is only created in parseText, so this must not be called before
     * the first parseText call or it throws a NullPointerException.
     */
    public void clearDOMList() {
        domList.clear();
    }

    /**
     * Returns true only when "DEPARTMENT OF CORRECTIONS" appears anywhere in the content, and in
     * that case sets both fields to the fixed "MDOC" label.
     */
    private boolean extractInconsiderateHostSource(String content) {
        boolean sourceSet = false;

        if (content.indexOf("DEPARTMENT OF CORRECTIONS") != -1) {
            sourceName = "MDOC";
            description = "MDOC";
            sourceSet = true;
        }
        return sourceSet;
    }

    /**
     * Extracts the source of the query from the header line.
     */
    private boolean extractInconsiderateTPSource(String headerLine, String content) {
        // Tries four message patterns in a fixed order and stops at the first one that yields a
        // source. Each later block runs only while sourceComputer is still null. The result
        // replaces sourceName and description only when STRUTIL.IsStringSet accepts it, and the
        // return value tells parseHeaderLine whether to try the host-message check.
        String sourceComputer = null;
        String hackQueryStr = "Your query to ";
        int idx = headerLine.indexOf(hackQueryStr);
        if (idx != -1) {
            int endIdx = headerLine.indexOf(" was received but", idx);
            if (endIdx != -1) {
                // Takes the text between the end of "Your query to " and " was received but". For
                // example "Your query to HOST1 was received but ..." yields "HOST1".
                sourceComputer = headerLine.substring(idx+hackQueryStr.length(), endIdx);
            }
        }
        if (sourceComputer == null) {
            hackQueryStr = " has no sessions available at this time";
            idx = headerLine.indexOf(hackQueryStr);
            if (idx != -1) {
                sourceComputer = headerLine.substring(0, idx);
                // Example: "MI HOST1 has no sessions available at this time" gives the prefix "MI
                // HOST1", and the text after its first space, "HOST1", is kept. The length check
                // stops an empty result when the space is the last character.
                if (sourceComputer.startsWith("MI")) {
                    int startIdx = sourceComputer.indexOf(" ");
                    if (startIdx != -1
                        && startIdx+1 < sourceComputer.length()) {
                        sourceComputer = sourceComputer.substring(startIdx+1);
                    }
                }
            }
        }
        if (sourceComputer == null) {
            hackQueryStr = "is still busy; query aborted.";
            idx = headerLine.indexOf(hackQueryStr);
            if (idx != -1) {
                // The pattern has no leading space, so the space before it stays in the result.
                // For example "HOST2 is still busy; query aborted." yields "HOST2 " with a
                // trailing space.
                sourceComputer = headerLine.substring(0, idx);
            }
        }
        if (sourceComputer == null) {
            hackQueryStr = "Failed to connect to TalonPoint ";
            idx = headerLine.indexOf(hackQueryStr);
            if (idx != -1) {
                // For this pattern the source is a fixed label and not text taken from the header.
                sourceComputer = "Master Acccess Point";
            }
        }

        boolean sourceFound = false;
        if (STRUTIL.IsStringSet(sourceComputer)) {
            sourceName = sourceComputer;
            description = sourceComputer;
            sourceFound = true;
        }
        return sourceFound;
    }

    /**
     * Sets both fields to "LEIN" when the header contains "Window LEIN" and reports whether it did
     * so. Otherwise it leaves the fields unchanged.
     */
    private boolean handleLEINHostMessage(String headerLine) {
        String sourceComputer = null;

        if (headerLine.indexOf("Window LEIN") != -1) {
            sourceComputer = "LEIN";
        }

        boolean sourceFound = false;
        if (STRUTIL.IsStringSet(sourceComputer)) {
            sourceName = sourceComputer;
            description = sourceComputer;
            sourceFound = true;
        }
        return sourceFound;
    }
    
    /**
     * Skips past the ORI token and restarts header parsing from the next "A" character on the same
     * line. The fixed offset of 9 assumes a nine-character ORI: for "A MI1234567 A HOSTX", oriIdx
     * is 2, the search starts at 11, finds "A" at 12 and reparses "A HOSTX". Because indexOf
     * matches a single character, an "A" inside a later word is found as well.
     */
    private boolean handleORIinFirstLine(String ori, String headerLine, String[] lines,
            int currentLineNumber, String content) {
        boolean gotoNextLine = false;
        int oriIdx = headerLine.indexOf(ori);
        int afterORIIdx = oriIdx + 9;
        int nextA = headerLine.indexOf("A", afterORIIdx);
        if (nextA != -1) {
            String truncHeader = headerLine.substring(nextA);
            // The recursive call receives the same line number and makes its own decision about
            // moving on, so false is returned here and the caller does not advance a second time.
            parseHeaderLine(truncHeader, lines, currentLineNumber, content);
        } else {
            gotoNextLine = true;
        }
        return gotoNextLine;
    }

    private boolean handleNameResponse(String content) {
        boolean keepParsing = true;
        // The response must have a line after "RE:" from which LEINParsingTools.ExtractName gets a
        // name, and must also contain "NAM:" somewhere; otherwise the chain continues.
        String inquiry = ParsingTools.ExtractLineAfter(content, "RE:", false, true);
        if (inquiry != null) {
            String nameQuery = LEINParsingTools.ExtractName(inquiry);
            if (nameQuery != null
                && content.indexOf("NAM:") != -1) {
                // The loop runs only when "OPR:" is found at a position above 0. When it is
                // missing (indexOf gives -1) no person is extracted, but the content is still
                // claimed below.
                int curIdx = content.indexOf("OPR:");
                // the NAM fields follow the OPR field
                while (curIdx > 0) {
                    // Searching from curIdx+1 keeps the same "NAM:" from being found twice; the
                    // loop ends when indexOf returns -1, after each "NAM:" paragraph has been
                    // handed to extractPersonInfo.
                    curIdx = content.indexOf("NAM:", curIdx+1);
                    if (curIdx != -1) {
                        extractPersonInfo(content, curIdx);
                    }
                }
                keepParsing = false;
            }
        }
        return keepParsing;
    }

    /**
     * Handle a name list.
     */
    private boolean handleNameList(String content) {
        // Claims the content whenever a paragraph with the "RECORDS MAY NOT MATCH" notice exists,
        // even when no person could be extracted from it.
        boolean keepParsing = true;
        String dataParagraph = ParsingTools.ExtractParagraph(content,
                                                        "RECORDS MAY NOT MATCH EXACTLY THE NAME",
                                                        0);
        if (STRUTIL.IsStringSet(dataParagraph)) {
            // The column-based reader is tried first. The token-based fallback below runs only
            // when that reader finds no dashed underline under a "NAME ON FILE" header.
            if (!extractUsingColumnPosition(dataParagraph)) {
                String[] lines = STRUTIL.GetLines(dataParagraph, false);
                for (int i = 1; i < lines.length; i++) { // Not starting from 0 because first line is a just the header
                    String line = lines[i];
                    // skip over lines that have the Sex DOB on them
                    if (!line.startsWith("  ")) {
                        String[] parts = STRUTIL.ListToArray(line, " ");
                        // Hack for name list reports that have no space before the field following the name
                        if (parts[0] != null
                            && parts[1] != null) {
                            // Example: parts[0] "SMITH," (6 chars) and parts[1] of 24 chars give
                            // 6+24+1 = 31, which is at least 30. parts[1] is then split into its
                            // first 23 characters and its last character as a separate token, and
                            // the rebuilt line is tokenized again. Only that one trailing
                            // character is ever split off.
                            int len = (parts[0].length() + parts[1].length()) + 1;
                            int max = 30;
                            if (len >= max) { // 30 characters is where the dob starts. If first name lenght > that, then something is wrong 
                                int part1len = parts[1].length();
                                String newLine = parts[0] + " " + parts[1].substring(0, part1len-1);
                                newLine += " " + parts[1].substring(part1len-1);
                                for (int j = 2; j < parts.length; j++) {
                                    newLine += " " + parts[j];
                                }
                                parts = STRUTIL.ListToArray(newLine, " ");
                            }
                        }
                        
                        // Fewer than eight tokens cannot hold a name word plus the seven fixed
                        // fields, so such lines are skipped.
                        if (parts.length > 7) {
                            Name person = new Name();
                            boolean findName = true;
                            String name = parts[0];
                            int curIdx = 1;
                            // Name words are gathered until a token accepted by IsRace is followed
                            // by one accepted by IsSex. For tokens DOE, JOHN, then a race and a
                            // sex code, the name becomes "DOE JOHN" and curIdx points at the race.
                            while (findName
                                   && curIdx < parts.length-1) {
                                if (JXMLTools.IsRace(parts[curIdx])
                                    && JXMLTools.IsSex(parts[curIdx+1])) {
                                    findName = false;
                                } else {
                                    name += " " + parts[curIdx];
                                    curIdx++;
                                }
                            }
                            // The seven remaining tokens are read in order: race, sex, DOB,
                            // height, hair, eyes, SID. A line is used only if all seven are
                            // present and LeinFunctions.processName accepts the gathered name.
                            if ((parts.length-curIdx >= 7) && LeinFunctions.processName(name, person)) {
                                person.setRace(parts[curIdx++]);
                                person.setSex(parts[curIdx++]);
                                DATE dob = new DATE(parts[curIdx++]);
                                if (dob.IsValid()) {
                                    person.setDob(dob.GetJavaDate());
                                }
                                person.setHeightMax(parts[curIdx++]);
                                // Only one height value is given, so the minimum is set equal to
                                // the maximum.
                                person.setHeightMin(person.getHeightMax());
                                person.setHaircolor(parts[curIdx++]);
                                person.setEyecolor(parts[curIdx++]);
                                person.setSid(parts[curIdx++]);
                                domList.add(person);
                            }
                        }
                    }
                }
            }
            keepParsing = false;
        }
        return keepParsing;
    }

    // This parser will be used in any case where multiple names are returned with non-unique data
    private boolean handleChargeNameList(String content) {
        boolean keepParsing = true;
        // A charge name list is recognized by a "TYPE   CHRG" header line that also contains
        // "SYSIDNO". Records then alternate between a name line (name, sex, DOB) and an address
        // line that ends with an ORI.
        String line = ParsingTools.ExtractWholeLine(content, "TYPE   CHRG", false);
        if (STRUTIL.IsStringSet(line)
            && line.indexOf("SYSIDNO") != -1) {
            // Taking the rest of the message from the header means lines[0] is the header itself,
            // which the loop skips.
            String restOfMessage = content.substring(content.indexOf("TYPE   CHRG"));
            String[] lines = STRUTIL.GetLines(restOfMessage);
            Name curPerson = null;
            boolean firstLine = true;
            for (int i = 1; i < lines.length; i++) { // Not starting from 0 because first line is a just the header
                line = lines[i];
                String[] parts = STRUTIL.ListToArray(line, " ");
                // While firstLine is true, lines whose first token is not a name are ignored. Once
                // a name line is read, the very next line is taken as its address line, whatever
                // its first token.
                if (!firstLine || (LEINParsingTools.ExtractNameParts(parts[0]) != null)) {
                    String[] nameParts = LEINParsingTools.ExtractNameParts(parts[0]);
                    if (nameParts == null) {
                        Address address = new Address();
                        // Scans the tokens from the end for an ORI. The address is all text before
                        // that token's first position in the line, so "12 MAIN ST LANSING
                        // MI1234567" gives "12 MAIN ST LANSING ". When no ORI is found, the
                        // address stays empty.
                        for (int j = parts.length-1; j >= 1; j--) {
                            String part = parts[j];
                            if (LEINParsingTools.IsORI(part)) {
                                int index = line.indexOf(part);
                                if (index >= 0) {
                                    LeinFunctions.extractFullAddress(line.substring(0, index), address);
                                }
                                break;
                            }
                        }
                        if (curPerson != null) {
                            curPerson.addAddress(address);
                        }
                        // Resets the state so the next record must start again with a name line.
                        firstLine = true;
                        // curPerson is not null here, because firstLine only becomes false after a
                        // name line has created a person. Each person is added once, after its
                        // address line.
                        domList.add(curPerson);
                        continue;
                    } else {
                        firstLine = false;
                        curPerson = new Name();
                        curPerson.setLastname(nameParts[0]);
                        curPerson.setFirstname(nameParts[1]);
                        curPerson.setMiddlename(nameParts[2]);
                        curPerson.setSex(parts[1]);
                        DATE dob = new DATE(parts[2]);
                        if (dob.IsValid()) {
                            curPerson.setDob(dob.GetJavaDate());
                        }
                    }
                }
            }
            keepParsing = false;
        }
        return keepParsing;
    }

    /**
     * Handle a criminal history response.
     */
    private boolean handleCriminalHistory(String content) {
        boolean keepParsing = true;

        // Finds the data paragraph that follows the disclaimer text and decodes its "KEY: value"
        // pairs. The content is claimed whenever that paragraph position is found, even when no
        // name can be read.
        int dataIdx = ParsingTools.AdvanceToParagraphAfter(content,
                    "CRIMINAL HISTORY RECORD RESPONSES ARE DEPENDENT",
                    0, 3);
        if (dataIdx != -1) {
            String dataParagraph = ParsingTools.ExtractParagraph(content, dataIdx);
            if (STRUTIL.IsStringSet(dataParagraph)) {
                Map valueMap = ParsingTools.DecodeToMap(dataParagraph, ":");
                String name = (String)valueMap.get("NAM");
                if (STRUTIL.IsStringSet(name)) {
                    Name person = new Name();
                    // The name is handed to LeinFunctions.processName and its result is not
                    // checked, so a person is added even when the name could not be split.
                    LeinFunctions.processName(name, person);
                    // The license comes from the DLN field, written as state/number, through
                    // processOLN.
                    processOLN(valueMap, person);
                    person.setSid((String)valueMap.get("SID"));
                    person.setRace((String)valueMap.get("RAC"));
                    person.setSex((String)valueMap.get("SEX"));
                    DATE dob = new DATE((String)valueMap.get("DOB"));
                    if (dob.IsValid()) {
                        person.setDob(dob.GetJavaDate());
                    }
                    person.setFbiid((String)valueMap.get("FBI"));
                    person.setHeightMax((String)valueMap.get("HGT"));
                    person.setHeightMin(person.getHeightMax());
                    person.setWeightMax((String)valueMap.get("WGT"));
                    person.setWeightMin(person.getWeightMax());
                    person.setHaircolor(((String)valueMap.get("HAI")));
                    person.setEyecolor((String)valueMap.get("EYE"));
                    person.setSsn((String)valueMap.get("SOC"));
                    domList.add(person);
                } else {
                    log.error("Failed to get name from crim. hist report.");
                }
            }
            keepParsing = false;
        }
        return keepParsing;
    }

    /** 
     * Handle the concealed carry weapon response.
     */
    private boolean handleCCW(String content) {
        boolean keepParsing = true;

        // Same layout as the criminal history handler, but with a different leading notice. Race
        // is read from the key "RACE" instead of "RAC", and the name is split with
        // LEINParsingTools.ExtractNameParts.
        int dataIdx = ParsingTools.AdvanceToParagraphAfter(content,
                    "EXCEPT FOR PURPOSES OF ACT 381",
                    0, 3);
        if (dataIdx != -1) {
            String dataParagraph = ParsingTools.ExtractParagraph(content, dataIdx);
            if (STRUTIL.IsStringSet(dataParagraph)) {
                Map valueMap = ParsingTools.DecodeToMap(dataParagraph, ":");
                String name = (String)valueMap.get("NAM");
                if (STRUTIL.IsStringSet(name)) {
                    Name person = new Name();
                    String[] nameParts = LEINParsingTools.ExtractNameParts(name);
                    // When the name cannot be split into parts, the person is still added with its
                    // other fields and no name.
                    if (nameParts != null) {
                        person.setLastname(nameParts[0]);
                        person.setFirstname(nameParts[1]);
                        person.setMiddlename(nameParts[2]);
                    }
                    DATE dob = new DATE((String)valueMap.get("DOB"));
                    if (dob.IsValid()) {
                        person.setDob(dob.GetJavaDate());
                    }
                    person.setRace((String)valueMap.get("RACE"));
                    person.setSex((String)valueMap.get("SEX"));
                    person.setHeightMax((String)valueMap.get("HGT"));
                    person.setHeightMin(person.getHeightMax());
                    person.setWeightMax((String)valueMap.get("WGT"));
                    person.setWeightMin(person.getWeightMax());
                    person.setHaircolor(((String)valueMap.get("HAI")));
                    person.setEyecolor((String)valueMap.get("EYE"));
                    person.setOln((String)valueMap.get("OLN"));
                    // The license state is always "MI" for this response, set even when no OLN
                    // value is present.
                    person.setOlnState("MI");
                    person.setSsn((String)valueMap.get("SOC"));
                    // The ADD value is read as a full one-line address and becomes the person's
                    // only address.
                    String addr = (String)valueMap.get("ADD");
                    if (addr != null) {
                        Address address = new Address();
                        LeinFunctions.extractFullAddress(addr, address);
                        person.addAddress(address);
                    }
                    domList.add(person);
                } else {
                    log.error("Failed to get name from ccw report.");
                }
            }
            keepParsing = false;
        }
        return keepParsing;
    }

    /** 
     * Handle the PPO response
     */
    private boolean handlePPOResponse(String content) {
        boolean keepParsing = true;
        String line = ParsingTools.ExtractWholeLine(content,
                        "PERSONAL PROTECTION ORDER SERVED", true);
        if (STRUTIL.IsStringSet(line)) {
            domList.add(line);
            keepParsing = false;
        }
        return keepParsing;
    }

    /**
     * Extracts the LEIN plate response to be sent to the UI.
     */
    private boolean handlePlateResponse(String content) {
        boolean keepParsing = true;
        // The paragraph that starts at the first "LIC:" gives the plate, registration and vehicle
        // description fields.
        String licLines = ParsingTools.ExtractParagraph(content, "LIC:", 0);
        if (STRUTIL.IsStringSet(licLines)) {
            Vehicle curVehicle = new Vehicle();
            Map map = ParsingTools.DecodeToMap(licLines, ":");

            curVehicle.setPlatetag((String)map.get("LIC"));
            curVehicle.setRegistrationjurisdictionname((String)map.get("LIS"));
            curVehicle.setRegistrationexpirationdate((String)map.get("LIY"));
            curVehicle.setPlatetype((String)map.get("LIT"));
            curVehicle.setVehicleyear((String)map.get("VYR"));
            curVehicle.setMake((String)map.get("VMA"));
            curVehicle.setModel((String)map.get("VMO"));
            curVehicle.setBodystyle((String)map.get("VST"));

            // When a stolen-vehicle section is present, its own "LIC:" paragraph replaces the VIN,
            // year, make, model and style with the values from the stolen record.
            int index = content.indexOf("STOLEN VEHICLE");
            if (index >= 0) {
                licLines = ParsingTools.ExtractParagraph(content, "LIC:", index);
                if (STRUTIL.IsStringSet(licLines)) {
                    map = ParsingTools.DecodeToMap(licLines, ":");
                    String vin = (String)map.get("VIN");
                    if (!STRUTIL.IsStringSet(vin)) {
                        // When there is no VIN, the OAN value is stored as the VIN.
                        vin = (String)map.get("OAN");
                    }
                    curVehicle.setVin(vin);
                    curVehicle.setVehicleyear((String)map.get("VYR"));
                    curVehicle.setMake((String)map.get("VMA"));
                    curVehicle.setModel((String)map.get("VMO"));
                    curVehicle.setBodystyle((String)map.get("VST"));
                }
            }
            // Exactly one vehicle is added per plate response, whether or not a stolen section was
            // found.
            domList.add(curVehicle);
            keepParsing = false;
        }
        return keepParsing;
    }
    
    private boolean handleNCICResponse(String content) {
        boolean keepParsing = true;
        // Every "MKE/" occurrence is visited. The paragraph around it becomes a gun record only
        // when it contains the text "GUN" anywhere.
        int mkeIndex = content.indexOf("MKE/");
        while (mkeIndex >= 0) {
            String pLines = ParsingTools.ExtractParagraph(content, mkeIndex);
            if (STRUTIL.IsStringSet(pLines) 
                && pLines.indexOf("GUN") >= 0) {
                //TODO add current code for looking at wants and warrants
                if (keepParsing) {
                    keepParsing = false;
                }
                extractGun(pLines);
            }
            // Restarting three characters past the match start moves past the current "MKE/", so
            // it is not found again, and the loop ends when indexOf returns -1.
            mkeIndex = content.indexOf("MKE/", mkeIndex+3);
        }
        return keepParsing;
    }

    private boolean handleNCICStolenResponse(String content) {
        boolean keepParsing = true;

        // The content is cut into paragraphs at each "MKE/STOLEN" marker, and each is decoded with
        // "/" as the key/value separator.
        List<String> pgraphs = ParsingTools.SplitIntoParagraphs(content, "MKE/STOLEN");
        int num = pgraphs.size();
        for (int i = 0; i < num; i++) {
            String pLines = pgraphs.get(i);
            Map map = ParsingTools.DecodeToMap(pLines, "/");
            // Stolen vehicle and stolen plate records both go through extractVehicle and stolen
            // articles through extractArticle. Any other "MKE/STOLEN" kind is decoded but ignored
            // and does not claim the content.
            if ((pLines.indexOf("MKE/STOLEN VEHICLE") >= 0)
                || (pLines.indexOf("MKE/STOLEN LICENSE PLATE") >= 0)) {
                //TODO add current code for looking at wants and warrants
                if (keepParsing) {
                    keepParsing = false;
                }
                extractVehicle(map);
            } else if (pLines.indexOf("MKE/STOLEN ARTICLE") >= 0) {
                if (keepParsing) {
                    keepParsing = false;
                }
                extractArticle(map);
            }
        }
        return keepParsing;
    }

    /**
     * Handle a SOS driver response.
     */
    private boolean handleSOSVehicleResponse(String content) {
        boolean keepParsing = true;

        // The record type marker sits on the third or fourth line of the first paragraph, so at
        // least four lines are needed before p1Lines[3] is read.
        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (!STRUTIL.IsStringSet(firstParagraph))
            return true;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length <= 3)
            return true;
        // Only responses whose marker line starts with "43;" are handled here.
        if ((p1Lines[3].startsWith("43;")) || (p1Lines[2].startsWith("43;"))) {  // 43:
            
            int idx = ParsingTools.AdvanceToLineAfter(content, "OPR:", 0);
            if (idx != -1) {
                String[] lines = STRUTIL.GetLines(content.substring(idx));
                Name person = new Name();
                // The first line after "OPR:" is taken whole as the OLN, and the second line holds
                // the name tokens.
                person.setOln(lines[0]);
                person.setOlnState("MI");
                String[] nameline = STRUTIL.tokenizeLine(lines[1], 1);
                // The person is added, and the content claimed, only when SOSFunctions.setNameLine
                // accepts the name line.
                if (SOSFunctions.setNameLine(nameline, person, true, true, true, true, true)) {
                    domList.add(person);
                    keepParsing = false;
                }
            }
        }
        return keepParsing;
    }

    /**
     * Handle a 66 driver response.
     */
    private boolean handleVehicleSOS66Response(String content) {
        boolean keepParsing = true;

        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (!STRUTIL.IsStringSet(firstParagraph))
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length <= 3)
            return keepParsing;
        // Handles responses marked "66;". The first line after "OPR:" has the OLN and, after three
        // spaces, the name, DOB and sex. The next line has the name and street, and the one after
        // that has the city, state and zip. HGT, WGT and COLOR come from key/value pairs in the
        // same text.
        if ((p1Lines[3].startsWith("66;")) || (p1Lines[2].startsWith("66;"))) {  // 66:

            int idx = ParsingTools.AdvanceToLineAfter(content, "OPR:", 0);
            if (idx != -1) {
                String paragraph = content.substring(idx);
                String[] lines = STRUTIL.GetLines(paragraph);
                Name person = new Name();
                String[] OLNstrs = LeinFunctions.splitIn2AndTrim(lines[0], "   ");
                // Without a second part after the three-space gap the line has no name section,
                // and the response is not claimed.
                if (OLNstrs[1] != null) {
                    person.setOln(OLNstrs[0]);
                    person.setOlnState("MI");
                    String[] nameline = STRUTIL.tokenizeLine(OLNstrs[1], 1);
                    if (nameline.length > 4) {
                        // the last two tokens are the birth date and the sex
                        int last = nameline.length-1;
                        // With five tokens, last is 4, so the DOB is token 3 and the sex token 4.
                        DATE dob = new DATE(nameline[last-1]);
                        if (dob.IsValid()) {
                            person.setDob(dob.GetJavaDate());
                        }
                        person.setSex(nameline[last]);
                    }
                    String[] streetstrs = LeinFunctions.splitIn2AndTrim(lines[1], "   ");
                    // The name is read from the left part of the second line; the first line only
                    // supplies the OLN, DOB and sex.
                    if (LeinFunctions.extractReadableName(streetstrs[0], person)) {
                        String[] adrstrs = LeinFunctions.splitIn2AndTrim(lines[2], "  ");
                        String[] line2 = STRUTIL.tokenizeLine(adrstrs[0], 1);
                        int statepos = 0;
                        // Counts how many words the city has from where the state appears. If
                        // IsState accepts only "MI": "LANSING MI 48823" leaves statepos 0 (city
                        // LANSING, state token 1, zip token 2); "EAST LANSING MI 48823" gives 1;
                        // "SAULT STE MARIE MI 49783" gives 2 (city of three words, state token 3,
                        // zip token 4).
                        if (line2.length > 3) {
                            if (JXMLTools.IsState(line2[3]))
                                statepos = 2;
                            else if (JXMLTools.IsState(line2[2]))
                                statepos = 1;
                        }
                        // Called with null, extract1LineAddr returns a new Address built from the
                        // street text on the right of the second line.
                        Address address = LeinFunctions.extract1LineAddr(streetstrs[1], null);
                        String citytext = line2[0];
                        if (statepos > 0) {
                            citytext += (" " + line2[1]);
                        }
                        if (statepos > 1) {
                            citytext += (" " + line2[2]);
                        }
                        address.setCity(citytext);
                        // The zip and state are stored only when the token at the computed
                        // position passes the check, so an unexpected layout leaves them unset.
                        if (JXMLTools.IsZip(line2[2+statepos])) {
                            address.setPostalCode(line2[2+statepos]);
                        }
                        if (JXMLTools.IsState(line2[1+statepos])) {
                            address.setStateCode(line2[1+statepos]);
                        }
                        Map map = ParsingTools.DecodeToMap(paragraph, ":");
                        person.setHeightMax((String)map.get("HGT"));
                        person.setHeightMin(person.getHeightMax());
                        String weight = (String)map.get("WGT");
                        // Only the first word of the WGT and COLOR values is kept. The COLOR word
                        // is stored as the eye color, and the hair color is not set.
                        String[] split = LeinFunctions.splitIn2AndTrim(weight, " ");
                        person.setWeightMax(split[0]);
                        person.setWeightMin(person.getWeightMax());
                        String color = (String)map.get("COLOR");
                        split = LeinFunctions.splitIn2AndTrim(color, " ");
                        person.setEyecolor(split[0]);
                        person.addAddress(address);
                        domList.add(person);
                        keepParsing = false;
                    }
                }
            }
        }
        return keepParsing;
    }

    /**
     * Handle a 78 driver response.
     */
    private boolean handleSOS78Response(String content) {
        boolean keepParsing = true;

        // Unlike most handlers, this one looks for the "78;" marker in the lines of the whole
        // content rather than in the first paragraph.
        String[] lines = STRUTIL.GetLines(content);
        if (lines.length <= 3)
            return keepParsing;
        if ((lines[3].startsWith("78;")) || (lines[2].startsWith("78;"))) {  // 78:
            int nameIndex = -1;
            // The first line from index 3 onward that contains "DOB:" holds the name on its left
            // and the birth date on its right, and the line after it holds the address.
            for (int i = 3; i < lines.length; i++) {
                if (lines[i].indexOf("DOB:") >= 0) {
                    nameIndex = i;
                    break;
                }
            }
            if (nameIndex >= 0) {
                Name person = new Name();
                String[] nameLine = LeinFunctions.splitIn2AndTrim(lines[nameIndex], "DOB:");
                if (nameLine[1] != null) {
                    DATE dob = new DATE(nameLine[1]);
                    if (dob.IsValid()) {
                        person.setDob(dob.GetJavaDate());
                    }
                }
                if (LeinFunctions.extractReadableName(nameLine[0], person)) {
                    // The address line is lines[nameIndex+1], so the "DOB:" line must not be the
                    // last line of the content.
                    LeinFunctions.extract1LineAddr(lines[nameIndex+1], person);
                    domList.add(person);
                    keepParsing = false;
                }
            }
        }

        return keepParsing;
    }

    /**
     * Handle a title information response.
     */
    private boolean handleTitleInfo(String content) {
        boolean keepParsing = true;

        // When the no-title banner is present, this response is left for handleSOSNoTitleResponse,
        // which is earlier in the chain.
        if (content.indexOf("** NO TITLE INFORMATION ON COMPUTER **") != -1)
            return keepParsing;

        // Finds the data paragraph after "TITLE INFORMATION:". It needs at least three lines: one
        // or more owner names, then two address lines.
        int idx = ParsingTools.AdvanceToParagraphAfter(content, "TITLE INFORMATION:", 0, 3);
        if (idx != -1) {
            String paragraph = ParsingTools.ExtractParagraph(content, idx);
            String[] lines = STRUTIL.GetLines(paragraph);
            int lineCount = lines.length;
            if (lineCount >= 3) {
                // the last two lines hold the address
                int personLines = lineCount-2;
                for (int i = 0; i < personLines; i++) {
                    Name person = new Name();
                    if (LeinFunctions.extractReadableName(lines[i], person)) {
                        LeinFunctions.extract2LineAddr(lines[lineCount-2], lines[lineCount-1], person);
                        domList.add(person);
                        keepParsing = false;
                    }
                }
            }
        }
        return keepParsing;
    }

    /**
     * Handle a violations report.
     */
    private boolean handleViolationsReport(String content) {
        boolean keepParsing = true;

        String paragraph = ParsingTools.ExtractRestOfParagraph(content, "OPR:", 0);
        if (STRUTIL.IsStringSet(paragraph)) {
            String[] lines = STRUTIL.GetLines(paragraph);
            int lineCount = lines.length;
            // the data may start in the following paragraph
            if (lineCount == 1) {
                int idx = ParsingTools.AdvanceToParagraphAfter(content, "OPR:", 0, 3);
                if (idx != -1) {
                    String oprLine = paragraph;
                    paragraph = ParsingTools.ExtractParagraph(content, idx);
                    if (STRUTIL.IsStringSet(paragraph)) {
                        paragraph = oprLine+"\n"+paragraph;
                        lines = STRUTIL.GetLines(paragraph);
                        lineCount = lines.length;
                    }
                }
            }

            // At least five lines (0 to 4) are needed so the OLN, name, street and city lines can
            // all be read.
            if (lineCount > 4) {
                String[] oln = STRUTIL.Split(lines[1], " ");
                if (JXMLTools.IsOLN(oln[0])) {
                    String[] line2 = STRUTIL.tokenizeLine(lines[2], 1);
                    if (line2.length > 0) {
                        Name person = new Name();
                        person.setOln(oln[0]);
                        person.setOlnState("MI");
                        // The person is used only when the name line contains a date;
                        // setViolationsReport_NameLine returns false otherwise.
                        if (setViolationsReport_NameLine(line2, person)) {
                            String[] line3 = STRUTIL.Split(lines[3], "  ");
                            setViolationsReport_AddressLine(line3, person);
                            int addressLine2Index = 4;
                            // A street line without a double-space field adds no address, so the
                            // next line is tried as the street, and the city line then moves from
                            // index 4 to 5. The lineCount check keeps index 5 in range.
                            if ((person.getAddresses().size() == 0)
                                && (lineCount > 5)) {
                                line3 = STRUTIL.Split(lines[4], "  ");
                                setViolationsReport_AddressLine(line3, person);
                                addressLine2Index = 5;
                            }
                            if (person.getAddresses().size() > 0) {
                                String[] line4 = STRUTIL.Split(lines[addressLine2Index], " ");
                                // The city, state and zip are added to the first address the
                                // person holds, which is the one created from the street line just
                                // above.
                                Address address = (Address)person.getAddresses().iterator().next();
                                setViolationsReport_AddressLine2(line4, address);
                                domList.add(person);
                                keepParsing = false;
                            }
                        }
                    }
                }
            }
        }
        return keepParsing;
    }

    /**
     * Handle a breath permit posted response
     */
    private boolean handleSOSBreathPosted(String content) {
        boolean keepParsing = true;

        // The breath permit banner must appear first. The record paragraph is then searched for
        // after "RECORD FOUND", starting from the banner.
        int idx = content.indexOf("(BREATH) PERMIT POSTED");
        if (idx != -1) {
            idx = ParsingTools.AdvanceToParagraphAfter(content, "RECORD FOUND", idx, 2);
            if (idx != -1) {
                // Everything from the record paragraph to the end of the content is decoded, not
                // just one paragraph, so later keys with the same names can also be picked up.
                String paragraph = content.substring(idx);
                Map valueMap = ParsingTools.DecodeToMap(paragraph, ":");
                Name person = new Name();
                if (LeinFunctions.extractReadableName((String)valueMap.get("NAME"), person)) {
                    // The single STATE value is used both as the license state and as the address
                    // state.
                    String state = (String)valueMap.get("STATE");
                    DATE dob = new DATE((String)valueMap.get("DOB"));
                    if (dob.IsValid()) {
                        person.setDob(dob.GetJavaDate());
                    }
                    person.setOln((String)valueMap.get("OLN"));
                    person.setOlnState(state);
                    Address address = new Address();
                    LeinFunctions.extractStreetAddress((String)valueMap.get("STREET"), address);
                    address.setCity((String)valueMap.get("CITY"));
                    address.setStateCode(state);
                    address.setPostalCode((String)valueMap.get("ZIP"));
                    person.addAddress(address);
                    domList.add(person);
                    keepParsing = false;
                }
            }
        }

        return keepParsing;
    }

    /**
     * Handle a dealer lookup response.
     */
    private boolean handleDealerLookup(String content) {
        boolean keepParsing = true;

        // Requires "DEALER" anywhere in the content, and also on the first line after "OPR:",
        // whose first token must be a date.
        if (content.indexOf("DEALER") != -1) {
            int idx = ParsingTools.AdvanceToLineAfter(content, "OPR:", 0);
            if (idx != -1) {
                String[] lines = STRUTIL.GetLines(content.substring(idx));
                String[] parts = STRUTIL.Split(lines[0], " ");
                if (JXMLTools.IsDate(parts[0]) && ((lines[0].indexOf("DEALER") != -1))) {
                    Address address = LeinFunctions.extract2LineAddr(lines[2], lines[3], null);
                    domList.add(address);
                    keepParsing = false;
                }
            }
        }
        return keepParsing;
    }

    /**
     * Handle a name change response.
     */
    private boolean handleSOSNameChange(String content) {
        boolean keepParsing = true;

        String paragraph = ParsingTools.ExtractRestOfParagraph(content, "PREV NAME:", 0);
        if (paragraph != null) {
            // Keys may contain several words here, so "CURRENT RECORD" can be read as one key. Its
            // value is the current name, and the DOB value holds the birth date followed by the
            // OLN.
            Map valueMap = ParsingTools.DecodeMultiWordKeyToMap(paragraph, ":");
            String name = (String)valueMap.get("CURRENT RECORD");
            String dobAndOLN = (String)valueMap.get("DOB");
            if ((name != null) && (dobAndOLN != null)) {
                Name person = new Name();
                if (LeinFunctions.extractReadableName(name, person)) {
                    // Example: a DOB value "01021980 ABC123" gives the birth date from the first
                    // token and the OLN "ABC123", with state "MI". With only one token, no OLN is
                    // set.
                    String[] splitdobOLN = STRUTIL.Split(dobAndOLN, " ");
                    DATE dob = new DATE(splitdobOLN[0]);
                    if (dob.IsValid()) {
                        person.setDob(dob.GetJavaDate());
                    }
                    if (splitdobOLN.length > 1) {
                        person.setOln(splitdobOLN[1]);
                        person.setOlnState("MI");
                    }
                    domList.add(person);
                    keepParsing = false;
                }
            }
        }

        return keepParsing;
    }

    /**
     * Handle a 49 or 69 driver response.
     */
    private boolean handleSOSNameList(String content) {
        boolean keepParsing = true;
    
        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (firstParagraph == null)
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length <= 3)
            return keepParsing;

        int startidx = 0;
        // Accepts a "69;" or "49;" marker on the fourth line of the first paragraph, or else on
        // the third.
        if (p1Lines[3].startsWith("69;") || p1Lines[3].startsWith("49;")) {
            startidx = 4;
        } else if (p1Lines[2].startsWith("69;") || p1Lines[2].startsWith("49;")) {
            startidx = 3;
        } else {
            return keepParsing;
        }

        // The data starts with the rest of the paragraph from the first ";", which is the one on
        // the marker line.
        String paragraph = ParsingTools.ExtractRestOfParagraph(content, ";", 0);
        // look for another 49 response using other formatting
        if (paragraph != null) {
            boolean nameSearch = true;
            // list is on one paragraph, need to extract the data in order.
            String[] lines = STRUTIL.GetLines(paragraph);
            for (int i = 0; i < lines.length; i++) {
                String[] parts = STRUTIL.Split(lines[i], " ");
                // A person starts only on lines whose first token passes IsOLN; every other line
                // in the paragraph is skipped.
                if (JXMLTools.IsOLN(parts[0])) {
                    Name person = new Name();
                    person.setOln(parts[0]);
                    person.setOlnState("MI");
                    nameSearch = true;
                    String name = parts[1];
                    for (int j = 2; j < parts.length; j++) {
                        if (nameSearch) {
                            String part = parts[j];
                            // Name words build up until the first date token. For example "<OLN>
                            // DOE JOHN 01/02/1980 ..." gives the name "DOE JOHN", read in reverse
                            // order by SOSFunctions.extractReverseName. The person is added only
                            // when such a date is found.
                            if (JXMLTools.IsDate(part)) {
                                SOSFunctions.extractReverseName(name, person);
                                DATE dob = new DATE(part);
                                if (dob.IsValid()) {
                                    person.setDob(dob.GetJavaDate());
                                }
                                nameSearch = false;
                                domList.add(person);
                            } else {
                                name += " " + part;
                            }
                        }
                    }
                }
            }
            // The content is claimed once the paragraph exists, even when no line produced a
            // person.
            keepParsing = false;
        }
        return keepParsing;
    }

    private boolean handleInqComplete(String content) {
        boolean keepParsing = true;

        if (content.indexOf("INQ COMPLETE") != -1) {
            String paragraph = ParsingTools.ExtractRestOfParagraph(content, "INQ COMPLETE", 0);
            if (paragraph != null) {
                // Once the paragraph after "INQ COMPLETE" is found, the content is claimed, even
                // if the paragraph has no data lines.
                keepParsing = false;
                String[] lines = STRUTIL.GetLines(paragraph);
                String[] parts;
                for (int i = 1; i < lines.length; i++) {
                    String[] adrstr;
                    // Each line after the first is cut at its first double space into a reversed
                    // name and the rest. The first part of the rest becomes address line one, with
                    // a single space as line two. A person is added for each line, whether or not
                    // the name could be extracted.
                    parts = LeinFunctions.splitIn2AndTrim(lines[i], "  ");
                    Name person = new Name();
                    SOSFunctions.extractReverseName(parts[0], person);
                    if (parts[1] != null) {
                        adrstr = LeinFunctions.splitIn2AndTrim(parts[1], "  ");
                        if (adrstr[0] != null) {
                            LeinFunctions.extract2LineAddr(adrstr[0], " ", person);
                        }
                    }
                    domList.add(person);
                }
            }
        }
        return keepParsing;
    }

    /**
     * Handle a no title data response.
     */
    private boolean handleSOSNoTitleResponse(String content) {
        boolean keepParsing = true;

        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (firstParagraph == null)
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length <= 3)
            return keepParsing;

        // The plate comes from the marker line: the part after ";" with every "." removed. For
        // example "14;ABC.123" gives the plate "ABC123".
        String[] platestrs = null;
        if (p1Lines[3].startsWith("14;") || p1Lines[3].startsWith("13;") 
            || p1Lines[3].startsWith("11;") || p1Lines[3].startsWith("10;")) {  // 14: 13: 11: 10:
            platestrs = LeinFunctions.splitIn2AndTrim(p1Lines[3], ";");
            platestrs[1] = STRUTIL.ReplaceAll(platestrs[1], ".", ""); // got a stray . on the sos:14
        } else if ((p1Lines[2].startsWith("14;")) || (p1Lines[2].startsWith("13;"))
                   || (p1Lines[2].startsWith("11;")) || (p1Lines[2].startsWith("10;"))) { // 14: 13: 11: 10:
            platestrs = LeinFunctions.splitIn2AndTrim(p1Lines[2], ";");
            platestrs[1] = STRUTIL.ReplaceAll(platestrs[1], ".", ""); // got a stray . on the sos:14
        } else {
            return keepParsing;
        }

        // This handler only handles responses that carry the no-title banner; others with the same
        // markers are left to later handlers.
        if (content.indexOf("** NO TITLE INFORMATION ON COMPUTER **") != -1) {
            int idx = ParsingTools.AdvanceToLineAfter(content, "OPR:", 0);
            if ((idx != -1) && (platestrs != null)) {
                // For "10" and "11" responses the plate text appears again before the data, so the
                // search moves on to the line after it.
                if (platestrs[0].startsWith("10") || platestrs[0].startsWith("11")) {
                    idx = ParsingTools.AdvanceToLineAfter(content, platestrs[1], idx);
                }
                String[] lines = STRUTIL.GetLines(content.substring(idx));
                String[] parts = STRUTIL.Split(lines[0], " ");
                // The first data line must start with a date. The text after its first double
                // space is the plate type.
                if (JXMLTools.IsDate(parts[0])) {
                    String[] vehstrs = LeinFunctions.splitIn2AndTrim(lines[0], "  ");
                    Vehicle curVehicle = new Vehicle();
                    curVehicle.setPlatetype(vehstrs[1]);
                    curVehicle.setPlatetag(platestrs[1]);
                    domList.add(curVehicle);

                    // skip indented and starred lines
                    int lineNum = 1;
                    while ((lineNum < lines.length)
                           && (lines[lineNum].startsWith(" ") || lines[lineNum].startsWith("*"))) {
                        lineNum++;
                    }
                    // After the indented and starred lines are skipped, the next line holds the
                    // owner's name and OLN, and the one after that the address. The bound keeps
                    // lineNum+1 inside the array.
                    if (lineNum < lines.length-2) {
                        Name person = new Name();
                        String[] personstrs = LeinFunctions.splitIn2AndTrim(lines[lineNum], "  ");
                        if (LeinFunctions.extractReadableName(personstrs[0], person)) {
                            person.setOln(personstrs[1]);
                            person.setOlnState("MI");
                            LeinFunctions.extract1LineAddr(lines[lineNum+1], person);
                            domList.add(person);
                        }
                    }
                    keepParsing = false;
                }
            }
        }
        return keepParsing;
    }

    /**
     * Handle a 52 or 56 vehicle response.
     */
    private boolean handleSOSVehicle(String content) {
        boolean keepParsing = true;

        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (firstParagraph == null)
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        // Needs more than six lines, because the data line can be at index 5 or 6.
        if (p1Lines.length <= 6)
            return keepParsing;

        int dataLineIndex = 5;
        if (p1Lines[2].startsWith("56;")) {
            dataLineIndex = 6;
        } else if (!p1Lines[2].startsWith("52;")) {
            return keepParsing;
        }
        // The data line holds year and make, VIN, and style, separated by double spaces. For "2001
        // FORD  VINTEXT  XX 4D", yearMake is "2001 FORD", vin "VINTEXT" and style "XX 4D".
        String[] strs = LeinFunctions.splitIn2AndTrim(p1Lines[dataLineIndex], "  ");
        String yearMake = strs[0];
        String vin = null;
        String style = null;
        if (strs[1] != null) {
            strs = LeinFunctions.splitIn2AndTrim(strs[1], "  ");
            vin = strs[0];
            if (strs[1] != null) {
                strs = LeinFunctions.splitIn2AndTrim(strs[1], "  ");
                style = strs[0];
            }
        }
        // The vehicle is added only when all three double-space fields were present, so a shorter
        // data line leaves the response for later handlers.
        if (style != null) {
            Vehicle curVehicle = new Vehicle();

            strs = STRUTIL.SplitIn2(yearMake, " ");
            curVehicle.setVehicleyear(strs[0]);
            curVehicle.setMake(strs[1]);

            curVehicle.setVin(vin);

            // The body style is the text after the first space of the style field, for example
            // "4D" from "XX 4D", or the whole field when it has no space.
            strs = STRUTIL.SplitIn2(style, " ");
            if (strs[1] != null) {
                curVehicle.setBodystyle(strs[1]);
            } else {
                curVehicle.setBodystyle(style);
            }
            domList.add(curVehicle);
            keepParsing = false;
        }
        return keepParsing;
    }

    /**
     * Handle a 10 or 11 or 13 or 14 driver response.
     */
    private boolean handleSOSVehicle10_11_13_14(String content) {
        boolean keepParsing = true;

        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (firstParagraph == null)
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length <= 3)
            return keepParsing;

        String[] platestrs = null;
        if (p1Lines[3].startsWith("14;") || p1Lines[3].startsWith("13;")
            || p1Lines[3].startsWith("11;") || p1Lines[3].startsWith("10;")) { // 14: 13: 11: 10:
            platestrs = LeinFunctions.splitIn2AndTrim(p1Lines[3], ";");
        } else if ((p1Lines[2].startsWith("14;")) || (p1Lines[2].startsWith("13;"))
                   || (p1Lines[2].startsWith("11;")) || (p1Lines[2].startsWith("10;"))) { // 14: 13: 11: 10:
            platestrs = LeinFunctions.splitIn2AndTrim(p1Lines[2], ";");
        } else {
            return keepParsing;
        }
        // Dots are removed from the plate text, so "ABC.123" becomes "ABC123".
        platestrs[1] = STRUTIL.ReplaceAll(platestrs[1], ".", ""); // got a stray . on the sos:14
        int idx = ParsingTools.AdvanceToLineAfter(content, "TITLE INFORMATION:", 0);

        Name person = new Name();
        Vehicle curVehicle = new Vehicle();
        curVehicle.setPlatetag(platestrs[1]);

        if (idx != -1) {
            String[] lines = STRUTIL.GetLines(content.substring(idx));

            String[] testdate = LeinFunctions.splitIn2AndTrim(lines[1], " ");
            int adjustlines = 0;
            if (!JXMLTools.IsDate(testdate[0])) {
                adjustlines = 1;
            }
            if (SOSFunctions.setVehicleYrMkVinStyle(lines[0+adjustlines], curVehicle)) {
                SOSFunctions.setVehicleDateModel(lines[1+adjustlines], curVehicle);
                keepParsing = false;
            }
            // The vehicle is added even when the year/make line is rejected, but only a successful
            // read clears keepParsing here.
            domList.add(curVehicle);

            // look for an additional name
            int addParaIndex = ParsingTools.AdvanceToParagraph(content, idx, 3);
            if (addParaIndex > 0) {
                String addParagraph = ParsingTools.ExtractParagraph(content, addParaIndex);
                // for owner info there are three address lines
                String[] addPLines = STRUTIL.GetLines(addParagraph);
                // Owner information must be exactly three lines: a name and a two-line address.
                if (addPLines.length == 3) {
                    if (LeinFunctions.extractReadableName(addPLines[0], person)) {
                        LeinFunctions.extract2LineAddr(addPLines[1], addPLines[2], person);
                        domList.add(person);
                        keepParsing = false;
                    }
                }
            }
        }

        // this file has an additional data set, if registration then use it also.
        idx = ParsingTools.AdvanceToLineAfter(content, "REGISTRATION INFORMATION:", idx);
        if (idx != -1) {
            if (platestrs[0].startsWith("10") || platestrs[0].startsWith("11")) {
                idx = ParsingTools.AdvanceToLineAfter(content, platestrs[1], idx);
            }
            String[] lines = STRUTIL.GetLines(content.substring(idx));
            String[] parts = STRUTIL.Split(lines[0], " ");
            // if first item on line is a date or non-expiring
            if (JXMLTools.IsDate(parts[0]) || parts[0].equals("*NON-EXPIRING*")) {
                String[] vehstrs = LeinFunctions.splitIn2AndTrim(lines[0], "  ");
                // The text left of the double space is the expiration date, and the text right of
                // it is the OLN.
                curVehicle.setRegistrationexpirationdate(vehstrs[0]);
                if (vehstrs[1] != null) {
                    person.setOln(vehstrs[1]);
                    person.setOlnState("MI");
                }
                keepParsing = false;
            }
        } else {
            // this file has an additional data set, if no registration then use name and veh. info.
            idx = ParsingTools.AdvanceToLineAfter(content, "OPR:", 0);
            if (idx != -1) {
                String[] lines = STRUTIL.GetLines(content.substring(idx));
                String[] parts = STRUTIL.Split(lines[0], " ");
                // This fallback needs at least four lines after "OPR:", the first starting with a
                // date: a name line, an address line and a vehicle line follow it.
                if ((lines.length >= 4) && JXMLTools.IsDate(parts[0])) {
                    String nameline = lines[1];

                    // Both the name and vehicle lines are read as fixed columns split at position
                    // 37. The OLN or VIN starts there, and the name or year/make lies to its left.
                    // For example, characters 37 onward of a 45-character name line are tested as
                    // an OLN.
                    int columnOffset = 37;
                    if (nameline.length() > columnOffset) {
                        String oln = nameline.substring(columnOffset);
                        if (JXMLTools.IsOLN(oln)) {
                            person.setOln(oln);
                            person.setOlnState("MI");
                            nameline = nameline.substring(0, columnOffset);
                        }
                    }

                    LeinFunctions.extractReadableName(nameline, person);
                    String addressLine = lines[2];
                    String vehLine = lines[3];
                    parts = STRUTIL.Split(addressLine, " ");
                    if ((lines.length > 4) && ((parts.length <= 1)
                        || !STRUTIL.IsStrNumeric(parts[0])
                        || !JXMLTools.IsZip(parts[parts.length-1]))) {
                        addressLine = lines[3];
                        vehLine = lines[4];
                    }
                    LeinFunctions.extract1LineAddr(addressLine, person);
                    domList.add(person);
                    keepParsing = false;
                    if (vehLine.length() > columnOffset) {
                        String vin = vehLine.substring(columnOffset);
                        parts = STRUTIL.Split(vin, " ");
                        // The VIN is the first token from column 37 onward and is stored only when
                        // IsStrPartNumeric accepts it.
                        if (STRUTIL.IsStrPartNumeric(parts[0])) {
                            curVehicle.setVin(parts[0]);
                        }
                        String vehInfo = vehLine.substring(0, columnOffset);
                        parts = STRUTIL.Split(vehInfo, " ");
                        // The year and make are stored, and the vehicle added, only when the left
                        // part has at least two tokens and the first is numeric.
                        if ((parts.length >= 2) && STRUTIL.IsStrNumeric(parts[0])) {
                            curVehicle.setVehicleyear(parts[0]);
                            curVehicle.setMake(parts[1]);
                            domList.add(curVehicle);
                            keepParsing = false;
                        }
                    }
                }
            }
        }

        return keepParsing;
    }

    /**
     * Handle a 21 or 25 driver response.
     */
    private boolean handleSOSVehicle21_25(String content) {
        boolean keepParsing = true;

        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (firstParagraph == null)
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length <= 3)
            return keepParsing;

        String[] platestrs;
        // Accepts a "21;" or "25;" marker on the fourth line of the first paragraph, or else on
        // the third.
        if (p1Lines[3].startsWith("21;") || p1Lines[3].startsWith("25;")) { // 21: 25:
            platestrs = LeinFunctions.splitIn2AndTrim(p1Lines[3], ";");
        } else if ((p1Lines[2].startsWith("21;")) || (p1Lines[2].startsWith("25;"))) { // 21: 25:
            platestrs = LeinFunctions.splitIn2AndTrim(p1Lines[2], ";");
        } else {
            return keepParsing;
        }
        platestrs[1] = STRUTIL.ReplaceAll(platestrs[1], ".", "");
        // The plate is the text between the first and second ";". For "21;ABC123;XYZ" the second
        // part "ABC123;XYZ" is cut to "ABC123".
        int breakloc = platestrs[1].indexOf(";");
        if (breakloc != -1) {
            platestrs[1] = platestrs[1].substring(0, breakloc); 
        }
        int idx = ParsingTools.AdvanceToLineAfter(content, "OPR:", 0);
        if (idx != -1) {
            String[] lines = STRUTIL.GetLines(content.substring(idx));
            String[] parts = STRUTIL.Split(lines[0], "  ");
            // The first line after "OPR:" must start with a date. That date is the expiration, and
            // the make is the text before a "-" in the part after it.
            if (JXMLTools.IsDate(parts[0])) {
                Vehicle curVehicle = new Vehicle();
                String[] vehstrs = LeinFunctions.splitIn2AndTrim(lines[0], "  ");
                curVehicle.setRegistrationexpirationdate(vehstrs[0]);
                String[] makeinfo = LeinFunctions.splitIn2AndTrim(vehstrs[1], "-");
                curVehicle.setMake(makeinfo[0]);
                curVehicle.setPlatetag(platestrs[1]);
                String[] vehicleinfo = LeinFunctions.splitIn2AndTrim(lines[3], " ");
                curVehicle.setVehicleyear(vehicleinfo[0]);
                String[] modelinfo = LeinFunctions.splitIn2AndTrim(vehicleinfo[1], "  ");
                curVehicle.setModel(modelinfo[0]);

                // When the text after the model is "XYZ IN ABC", the model becomes "XYZ" and the
                // VIN "ABC". Without " IN " the whole remainder, or null, is stored as the VIN.
                breakloc = (modelinfo[1] != null) ? modelinfo[1].indexOf(" IN ") : -1;
                if (breakloc != -1) {
                    String[] vininfo = LeinFunctions.splitIn2AndTrim(modelinfo[1], " IN ");
                    if (vininfo[0] != null) {
                        curVehicle.setModel(vininfo[0]);
                    }
                    if (vininfo[1] != null) {
                        curVehicle.setVin(vininfo[1]);
                    }
                } else {
                    curVehicle.setVin(modelinfo[1]);
                }

                domList.add(curVehicle);

                Name person = new Name();
                String[] personstrs = LeinFunctions.splitIn2AndTrim(lines[1], "  ");
                if (LeinFunctions.extractReadableName(personstrs[0], person)) {
                    LeinFunctions.extract1LineAddr(lines[2], person);
                    domList.add(person);
                }

                keepParsing = false;
            }
        }
        return keepParsing;
    }

    /**
     * Handle a 22 response.
     */
    private boolean handleSOSVehicle_22(String content) {
        boolean keepParsing = true;

        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (firstParagraph == null)
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length <= 3)
            return keepParsing;

        String[] platestrs = null;
        if (p1Lines[3].startsWith("22;")) {
            platestrs = LeinFunctions.splitIn2AndTrim(p1Lines[3], ";");
        } else if (p1Lines[2].startsWith("22;")) {
            platestrs = LeinFunctions.splitIn2AndTrim(p1Lines[2], ";");
        } else {
            return keepParsing;
        }
        platestrs[1] = STRUTIL.ReplaceAll(platestrs[1], ".", "");
        int breakloc = platestrs[1].indexOf(";");
        if (breakloc != -1) {
            // Here the text after the second ";" is kept, the reverse of the 21/25 handler.
            // "22;AAA;BBB" gives "BBB", which is stored as the VIN.
            platestrs[1] = platestrs[1].substring(breakloc+1); 
        }
        int idx = ParsingTools.AdvanceToLineAfter(content, "OPR:", 0);
        if (idx != -1) {
            String[] lines = STRUTIL.GetLines(content.substring(idx));

            Vehicle curVehicle = new Vehicle();
            curVehicle.setVin(platestrs[1]);
            // Body style and make are both set to the fixed value "WC" for this response type.
            curVehicle.setBodystyle("WC");
            curVehicle.setMake("WC");

            String[] vehicleinfo = LeinFunctions.splitIn2AndTrim(lines[0], " ");
            curVehicle.setVehicleyear(vehicleinfo[0]);
            String[] modelinfo = LeinFunctions.splitIn2AndTrim(vehicleinfo[1], "  ");
            curVehicle.setModel(modelinfo[0]);

            String[] parts = STRUTIL.tokenizeLine(lines[1], 1);
            int num = parts.length;
            if ((num == 4) && JXMLTools.IsDate(parts[2])) {
                curVehicle.setRegistrationeffectivedate(parts[2]);
            }
            domList.add(curVehicle);

            Name person = new Name();
            if (LeinFunctions.extractReadableName(lines[2], person)) {
                LeinFunctions.extract1LineAddr(lines[3]+"  "+lines[4], person);
                domList.add(person);
            }
            keepParsing = false;
        }
        return keepParsing;
    }

    /**
     * Handle a 52 or 53 or 56 driver response.
     */
    private boolean handleSOSVehicle_52_53_56(String content) {
        boolean keepParsing = true;

        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (firstParagraph == null)
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length <= 3)
            return keepParsing;

        int dataLineIndex = 5;
        if (p1Lines[2].startsWith("56;") || p1Lines[2].startsWith("53;") 
                   || p1Lines[3].startsWith("52;")) {
            dataLineIndex = 6;
        } else if (p1Lines[3].startsWith("56;") || p1Lines[3].startsWith("53;")) { // 56: 53:
            dataLineIndex = 7;
        } else if (!p1Lines[2].startsWith("52;")) {
            return keepParsing;
        }

        String[] lines;
        String[] parts;

        int idx = ParsingTools.AdvanceToLineAfter(content, "TITLE INFORMATION:", 0);
        Vehicle curVehicle = new Vehicle();
        Name person = new Name();

        if (idx != -1) {
            lines = STRUTIL.GetLines(content.substring(idx));

            // If the second title line does not start with a date, the vehicle and owner lines are
            // read one line further down.
            String[] testdate = LeinFunctions.splitIn2AndTrim(lines[1], " ");
            int adjustlines = 0;
            if (!JXMLTools.IsDate(testdate[0])) {
                adjustlines = 1;
            }
            if (SOSFunctions.setVehicleYrMkVinStyle(lines[0+adjustlines], curVehicle)) {
                domList.add(curVehicle);
                SOSFunctions.setVehicleDateModel(lines[1+adjustlines], curVehicle);
                keepParsing = false;
            }
            // The owner name follows the two vehicle lines, and the next two lines are the owner's
            // address.
            if (LeinFunctions.extractReadableName(lines[2+adjustlines], person)) {
                LeinFunctions.extract2LineAddr(lines[3+adjustlines], lines[4+adjustlines], person);
                domList.add(person);
                keepParsing = false;
            }
        }

        idx = ParsingTools.AdvanceToLineAfter(content, "REGISTRATION INFORMATION:", 0);
        if (idx != -1) {
            String registration = content.substring(idx);
            // The registration text is cut before "PREVIOUS", so lines from earlier registrations
            // are never read.
            idx = registration.indexOf("PREVIOUS");
            if (idx != -1) {
                registration = registration.substring(0, idx);
            }
            lines = STRUTIL.GetLines(registration);

            // The first registration line starts with the plate, before a double space.
            String[] platestrs = LeinFunctions.splitIn2AndTrim(lines[0], "  ");
            if (platestrs[0] != null) {
                curVehicle.setPlatetag(platestrs[0]);
            }
            parts = STRUTIL.Split(lines[1], " ");
            // if first item on line is a date then process following lines
            if (JXMLTools.IsDate(parts[0])) {
                String[] vehstrs = LeinFunctions.splitIn2AndTrim(lines[1], "  ");
                curVehicle.setRegistrationeffectivedate(vehstrs[0]);
                if (vehstrs[1] != null) {
                    person.setOln(vehstrs[1]);
                    person.setOlnState("MI");
                }
                keepParsing = false;
            }
        }

        return keepParsing;
    }

    /**
     * Handle a name list that carries a total.
     */
    private boolean handleSOSZNameList(String content) {
        boolean keepParsing = true;
        
        // Only name lists that carry a "TOTAL:" line are handled, and the first paragraph must
        // have exactly two lines.
        if (content.indexOf("TOTAL:") == -1)
            return keepParsing;

        String firstParagraph = ParsingTools.ExtractParagraph(content, 0);
        if (firstParagraph == null)
            return keepParsing;
        String[] p1Lines = STRUTIL.GetLines(firstParagraph);
        if (p1Lines.length != 2)
            return keepParsing;

        int pIndex = 0;
        while (pIndex >= 0) {
            // The loop steps from paragraph to paragraph and ends only when AdvanceToParagraph
            // returns a negative index.
            pIndex = ParsingTools.AdvanceToParagraph(content, pIndex, 4);
            if (pIndex >= 0) {
                String paragraph = ParsingTools.ExtractParagraph(content, pIndex);
                String[] pLines = STRUTIL.GetLines(paragraph);
                // A record is a four-line paragraph: OLN, reversed name, and two address lines.
                // Paragraphs of any other length are skipped.
                if (pLines.length == 4) {
                    if (JXMLTools.IsOLN(pLines[0])) {
                        Name person = new Name();
                        person.setOln(pLines[0]);
                        person.setOlnState("MI");
                        if (SOSFunctions.extractReverseName(pLines[1], person)) {
                            LeinFunctions.extract2LineAddr(pLines[2], pLines[3], person);
                            domList.add(person);
                            keepParsing = false;
                        }
                    }
                }
            }
        }
        return keepParsing;
    }

    /**
     * Extracts LEIN article information to be sent to the UI.
     * @param map the decoded lein response
     */
    private void extractArticle(Map map) {
        // Copies the stolen-article fields from the decoded map into a new Property. Keys missing
        // from the map give null values.
        Property prop = new Property();
        prop.setPropertytype((String)map.get("TYP"));
        prop.setSerialnumber((String)map.get("SER"));
        prop.setMake((String)map.get("BRA"));
        prop.setModel((String)map.get("MOD"));
        prop.setOannumber((String)map.get("OAN"));
        prop.setDatestolen((String)map.get("DOT"));
        prop.setOcanumber((String)map.get("OCA"));
        prop.setTrackingnumber((String)map.get("NIC"));
        domList.add(prop);
    }

    /**
     * Extracts LEIN weapon information to be sent to the UI.
     * 
     * @param pLines the string containing the lein response
     */
    private void extractGun(String pLines) {
        // Gun-specific fields (caliber, type, misc) go on a Propertygun attached to the Property;
        // only the Property is added to domList.
        Property prop = new Property();
        Propertygun propgun = new Propertygun();
        Map map = ParsingTools.DecodeToMap(pLines, "/");
        prop.setSerialnumber((String)map.get("SER"));
        prop.setMake((String)map.get("MAK"));
        propgun.setCaliber((String)map.get("CAL"));
        prop.setModel((String)map.get("MOD"));
        propgun.setGuntype((String)map.get("TYP"));
        prop.setOcanumber((String)map.get("OCA"));
        propgun.setMisc((String)map.get("MIS"));
        prop.setTrackingnumber((String)map.get("NIC"));
        prop.addPropertyGun(propgun);
        domList.add(prop);
    }

    /**
     * Extracts LEIN vehicle information to be sent to the UI.
     * 
     * @param map the decoded lein response
     */
    private void extractVehicle(Map map) {
        // Uses the same plate and vehicle keys as the plate response, plus the VIN key, and adds
        // one Vehicle per call.
        Vehicle curVehicle = new Vehicle();
        curVehicle.setPlatetag((String)map.get("LIC"));
        curVehicle.setRegistrationjurisdictionname((String)map.get("LIS"));
        curVehicle.setRegistrationexpirationdate((String)map.get("LIY"));
        curVehicle.setPlatetype((String)map.get("LIT"));
        curVehicle.setVin((String)map.get("VIN"));
        curVehicle.setVehicleyear((String)map.get("VYR"));
        curVehicle.setMake((String)map.get("VMA"));
        curVehicle.setModel((String)map.get("VMO"));
        curVehicle.setBodystyle((String)map.get("VST"));
        domList.add(curVehicle);
    }

    /**
     * Extracts LEIN person information from the paragraph at the given index.
     * 
     * @param content the lein response
     * @param curIdx the index of the paragraph holding the person
     */
    private void extractPersonInfo(String content, int curIdx) {
        // Reads the paragraph at the given "NAM:" position. A person is added only when the NAM
        // value splits into last, first and middle parts.
        String paragraph = ParsingTools.ExtractParagraph(content, curIdx);
        if (paragraph != null) {
            Map map = ParsingTools.DecodeToMap(paragraph, ":");
            String namValue = (String)map.get("NAM");
            String[] nameParts = LEINParsingTools.ExtractNameParts(namValue);
            if (nameParts != null) {
                Name person = new Name();
                person.setLastname(nameParts[0]);
                person.setFirstname(nameParts[1]);
                person.setMiddlename(nameParts[2]);
                DATE dob = new DATE((String)map.get("DOB"));
                if (dob.IsValid()) {
                    person.setDob(dob.GetJavaDate());
                }
                person.setHeightMin((String)map.get("HGT"));
                person.setHeightMax((String)map.get("HGT"));
                person.setWeightMin((String)map.get("WGT"));
                person.setWeightMax((String)map.get("WGT"));
                person.setEyecolor((String)map.get("EYE"));
                person.setHaircolor((String)map.get("HAI"));
                setSexAndRace(map, person);
                String oln = (String)map.get("OLN");
                String ols = (String)map.get("OLS");
                // When an OLN is present without an OLS state, the state defaults to "MI".
                if (oln != null) {
                    if (ols == null) {
                        ols = "MI";
                    }
                    person.setOln(oln);
                    person.setOlnState(ols);
                }
                person.setFbiid((String)map.get("FBI"));
                person.setSid((String)map.get("SID"));

                String addr = (String)map.get("ADD");
                if (addr != null) {
                    Address address = new Address();
                    String city = (String)map.get("CTY");
                    // Without a CTY key the ADD value holds the whole address. With CTY, ADD is
                    // only the street, and the city, STA and ZIP come from their own keys.
                    if (city == null) {
                        LeinFunctions.extractFullAddress(addr, address);
                    } else {
                        LeinFunctions.extractStreetAddress(addr, address);
                        address.setCity(city);
                        address.setStateCode((String)map.get("STA"));
                        address.setPostalCode((String)map.get("ZIP"));
                    }
                    person.addAddress(address);
                }

                // The entry-date label is searched from this paragraph onward, so it may be found
                // in a later paragraph. Only the text up to the next space is parsed as the date.
                int index = ParsingTools.AdvancePast(content, "ENTERED LEIN:", curIdx);
                if (index > 0) {
                    DATE entryDate = new DATE(ParsingTools.ExtractToChar(content, ' ', index));
                    if (entryDate.IsValid()) {
                        person.setRecordentrydate(entryDate.GetJavaDate());
                    }
                }

                domList.add(person);
            }
        }
    }

    /**
     * Reads a fixed-column name list. It returns true as soon as a dashed underline follows the
     * "NAME ON FILE" header, even if every row is rejected, so the token-based fallback in
     * handleNameList is skipped.
     */
    private boolean extractUsingColumnPosition(String paragraph) {
        String dataParagraph = ParsingTools.ExtractRestOfParagraph(paragraph, "NAME ON FILE", 0);
        if (STRUTIL.IsStringSet(dataParagraph)) {
            String[] lines = STRUTIL.GetLines(dataParagraph, false);
            if (lines.length >= 2
                && (lines[1].startsWith("---------------"))) {
                for (int i = 2; i < lines.length; i++) {
                    // Rows shorter than 60 characters are logged and skipped; 60 characters cover
                    // every slice up to the eye-color column.
                    if (lines[i].length() >= 60) {
                        Name person = new Name();
                        // Column slices: name 0-29, race 29-30, sex 31-32, DOB 33-43, height
                        // 44-48, hair 49-53, eyes 54-58, SID 59-69. Each slice is trimmed, and the
                        // SID slice is shortened for rows under 69 characters.
                        String name = getSubString(lines[i], 0, 29);
                        if (LeinFunctions.processName(name, person)) {
                            person.setRace(getSubString(lines[i], 29, 30));
                            person.setSex(getSubString(lines[i], 31, 32));
                            DATE dob = new DATE(getSubString(lines[i], 33, 43));
                            if (dob.IsValid()) {
                                person.setDob(dob.GetJavaDate());
                            }
                            person.setHeightMin(getSubString(lines[i], 44, 48));
                            person.setHeightMax(person.getHeightMin());
                            person.setHaircolor(getSubString(lines[i], 49, 53));
                            person.setEyecolor(getSubString(lines[i], 54, 58));
                            person.setSid(getSubString(lines[i], 59, 69));
                            domList.add(person);
                        } else {
                            log.error("Not a valid name: "+name);
                        }
                    } else {
                        log.error("Line too short. len= "+lines[i].length()+" "+lines[i]);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Race comes from RAC, or else from BEFORE-SEX. If both are missing and SEX holds exactly two
     * space-separated words, such as "W M", the first becomes the race and the second the sex.
     */
    private void setSexAndRace(Map map, Name person) {
        String race = (String)map.get("RAC");
        String sex = (String)map.get("SEX");
        if (race == null) {
            race = (String)map.get("BEFORE-SEX");
            if (race == null) {
                if (sex != null) {
                    String[] parts = STRUTIL.Split(sex, " ");
                    if (parts.length == 2) {
                        race = parts[0];
                        sex = parts[1];
                    }
                }
            }
        }
        person.setRace(race);
        person.setSex(sex);
    }

    /**
     * Only the end index is clamped, so the start must not exceed the string length.
     * getSubString("ABC", 0, 29) returns "ABC".
     */
    private String getSubString(String str, int startIndex, int endIndex) {
        if (endIndex > str.length()) {
            endIndex = str.length();
        }
        return str.substring(startIndex, endIndex).trim();
    }

    /**
     * The DLN value is written as state/number: "MI/X123" sets the OLN state "MI" and the OLN
     * "X123".
     */
    private void processOLN(Map valueMap, Name person) {
        String dln = (String)valueMap.get("DLN");
        if (STRUTIL.IsStringSet(dln)) {
            String[] parts = STRUTIL.Split(dln, "/");
            person.setOln(parts[1]);
            person.setOlnState(parts[0]);
        }

    }

    /**
     * An address is added only when the line splits into more than one double-space field, and
     * only the first field is used, as the street. handleViolationsReport uses the resulting
     * address count to decide which line held the street.
     */
    private void setViolationsReport_AddressLine(String[] lineParts,
                                        Name person) {
        if (lineParts.length > 1) {
            Address address = new Address();
            LeinFunctions.extractStreetAddress(lineParts[0], address);
            person.addAddress(address);
        }
    }

    /**
     * Words build up into the city until one passes IsState; after that, the first token that
     * passes IsZip becomes the postal code. ["EAST","LANSING","MI","48823"] gives the city "EAST
     * LANSING", state "MI" and zip "48823". If no state is found, the city is never set.
     */
    private void setViolationsReport_AddressLine2(String[] lineParts, Address address) {
        if (lineParts.length > 2) {
            String city = lineParts[0];
            String part = "";
            boolean citySearch = true;
            boolean zipSearch = true;
            for (int i = 1; i < lineParts.length; i++) {
                part = lineParts[i].trim();
                if (part.length() > 0) {
                    if (citySearch) {
                        if (JXMLTools.IsState(part)) {
                            address.setCity(city);
                            address.setStateCode(part);
                            citySearch = false;
                        } else {
                            city += " " + part;
                        }
                    } else {
                        if (zipSearch) {
                            if (JXMLTools.IsZip(part)) {
                                address.setPostalCode(part);
                                zipSearch = false;
                            }
                        }
                    }
                }
            }
        } 
    }

    /**
     * Name words build up until the first date token, which is the DOB. The next four tokens are
     * taken as sex, height, weight and eye color, in that order. If IsDate accepts 01/02/1980,
     * then DOE JOHN 01/02/1980 M 600 180 BRO gives the name "DOE JOHN" and sex "M". It returns
     * true only when a date was found.
     */
    private boolean setViolationsReport_NameLine(String[] lineParts, Name person) {
        boolean parsed = false;
        boolean nameSearch = true;
        boolean sexSearch = true;
        boolean heightSearch = true;
        boolean weightSearch = true;
        boolean eyeColorSearch = true;

        String name = lineParts[0];
        String part = name;
        for (int i = 1; i < lineParts.length; i++) {
            part = lineParts[i];
            if (nameSearch) {
                if (JXMLTools.IsDate(part)) {
                    parsed = true;
                    nameSearch = false;
                    DATE dob = new DATE(part);
                    if (dob.IsValid()) {
                        person.setDob(dob.GetJavaDate());
                    }
                    LeinFunctions.extractReadableName(name, person);
                } else {
                    name += " "+part;
                }
            } else {
                if (sexSearch) {
                    sexSearch = false;
                    person.setSex(part);
                } else if (heightSearch) {
                    heightSearch = false;
                    person.setHeightMax(part);
                    person.setHeightMin(part);
                } else if (weightSearch) {
                    weightSearch = false;
                    person.setWeightMax(part);
                    person.setWeightMin(part);
                } else if (eyeColorSearch) {
                    eyeColorSearch = false;
                    person.setEyecolor(part);
                }
            }
        }
        return parsed;
    }
}
