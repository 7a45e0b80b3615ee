package de.pelravan.globals.loladb;

import java.io.IOException;

/**
 * Interface to buffer database.
 * <p />
 */
public interface LoLaDBBuffer {

    /**
     * Telegrams of one address between from and to; LoLaDB passes epoch milliseconds.
     */
    QueryResultItem[] getTelegrams(int[] addr, long from, long to) throws IOException;

    enum NearestOptions {
        BEFORE, BEFORE_OR_AT, AFTER, AFTER_OR_AT
    }

    /**
     * LoLaDB treats a null result as no telegram.
     */
    QueryResultItem getNearestTelegram(int[] addr, long time, NearestOptions option) throws IOException;


    /**
     * Resulting telegram data. Just simple wrapper to store the query result.
     */
    class QueryResultItem {

        public int addr;

        public long time;

        public byte[] data;
    }


}
