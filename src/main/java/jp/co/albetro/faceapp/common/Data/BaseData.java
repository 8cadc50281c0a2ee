/*
 * Base for data objects, with an ID defaulting to -1.
 */
package jp.co.albetro.faceapp.common.Data;

public class BaseData {

    public long ID = -1;

    public int boolValue(boolean b){
        // Turns a boolean into 1 or 0, the form BaseCursor.getBool reads back.
        return b ? 1 : 0;
    }
}
