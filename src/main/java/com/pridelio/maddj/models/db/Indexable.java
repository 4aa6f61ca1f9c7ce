package com.pridelio.maddj.models.db;

/**
 * A queued item: its position in the queue and its database id, as MediaQueueHelper reads them.
 */
public interface Indexable {

    int getIndexValue();

    void setIndexValue(int index);

    String getDBId();
}
