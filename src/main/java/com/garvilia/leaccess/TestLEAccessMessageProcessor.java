/*
 * Runs one article lookup end to end: it wires a consumer and a message processor to each other,
 * takes host, port and login from system properties with local defaults, authenticates, and queues
 * an inquiry for serial number SN12345 tagged with a fresh random query id. It then waits for the
 * reply and closes the connection.
 */
package com.garvilia.leaccess;

import com.garvilia.leaccess.api.LEAccessMessageProcessor;
import com.garvilia.leaccess.api.TalonMobileMessageConsumerImpl;
import com.garvilia.leaccess.api.TalonMobileQueryProcessorImpl;
import com.garvilia.leaccess.domain.ArticleInquiry;

import java.util.UUID;

public class TestLEAccessMessageProcessor {

    public static void testArticleQuery() throws Exception {
        TalonMobileMessageConsumerImpl consumer = new TalonMobileMessageConsumerImpl();
        consumer.setDelimiter("~");
        LEAccessMessageProcessor processor = new LEAccessMessageProcessor(UUID.randomUUID().toString(), consumer, new TalonMobileQueryProcessorImpl());
        // This back-reference lets the consumer queue follow-up image inquiries on this processor;
        // without it those inquiries are built and then dropped.
        consumer.setMessageProcessor(processor);
        processor.setAMIP(System.getProperty("amip", "127.0.0.1"));
        processor.setAMPort(System.getProperty("amport", "8443"));
        processor.setUsercode(System.getProperty("amuser", "officer1"));
        processor.setPassword(System.getProperty("ampassword", "Secret1"));
        processor.getAuthenticateRequirements();

        ArticleInquiry inquiry = new ArticleInquiry();
        inquiry.setSerialnumber("SN12345");
        inquiry.setDelimiter("~");
        String queryID = UUID.randomUUID().toString();
        inquiry.setQueryID(queryID);
        // The wait below ends early only if the consumer reports this same id.
        inquiry.setAddQueryIdToQueryString(true);
        processor.addToRequestQ(inquiry);

        // the consumer takes the query id from the reply before it prints it (up to 30 s)
        for (int i = 0; i < 60 && !queryID.equals(consumer.getQueryID()); i++) {
            Thread.sleep(500);
        }
        processor.closeConnection(true);
    }

    public static void main(String[] args) throws Exception {
        testArticleQuery();
    }
}
