package com.garvilia.leaccess;

public class TestLEAccessMessageProcessor {

    public static void testArticleQuery() {
    }
}
