package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One choice of a searchable registration list: the key sent to the server and the label shown.
 */
public class SearchModel implements Parcelable, Serializable {

    private String key;
    private String value;

    public SearchModel() {
    }

    /**
     * Splits a registration field's data, "key|label,key|label", into choices, e.g. "1|Java,2|C"
     * gives (1, Java) and (2, C). An entry without "|" uses its text as key and label. Null gives
     * an empty list.
     */
    public static ArrayList<SearchModel> parseMultiSelectData(String data) {
        ArrayList<SearchModel> list = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return list;
        }
        for (String entry : data.split(",")) {
            String[] keyValue = entry.split("\\|", 2);
            SearchModel searchModel = new SearchModel();
            searchModel.setKey(keyValue[0].trim());
            searchModel.setValue((keyValue.length > 1 ? keyValue[1] : keyValue[0]).trim());
            list.add(searchModel);
        }
        return list;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    protected SearchModel(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchModel> CREATOR = new Creator<SearchModel>() {
        @Override
        public SearchModel createFromParcel(Parcel in) {
            return new SearchModel(in);
        }

        @Override
        public SearchModel[] newArray(int size) {
            return new SearchModel[size];
        }
    };
}
