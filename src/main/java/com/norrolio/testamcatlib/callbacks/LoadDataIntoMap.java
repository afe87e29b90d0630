package com.norrolio.testamcatlib.callbacks;

import com.norrolio.testamcatlib.utils.MyLinkedHashMap;

/**
 * Asks for the choices of a registration form field to be loaded (loadedData null: fetch
 * them).
 */
public interface LoadDataIntoMap {

    void loadData(String name, String key, int groupId, MyLinkedHashMap<String, String> loadedData, int subgroupId);
}
