/*
 * Records one database change: the table name, whether rows were inserted, updated or deleted, and
 * an untyped payload saying what changed. All fields are final.
 */
package com.ixvano.splashon_site.database;

public class DbChangeMessage {

    public enum ACTION{Insert, Update, Delete};

    final String tableName;
    final ACTION actionType;
    /**
     * An Object, so readers must cast it to whatever the sender stored.
     */
    final Object what;


    public DbChangeMessage(String tableName, ACTION actionType, Object what){
        this.tableName = tableName;
        this.what = what;
        this.actionType = actionType;
    }

    public String getTableName() {
        return tableName;
    }

    public  Object getWhat() {
        return what;
    }

    public ACTION getAction() {
        return actionType;
    }
}
