package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One instruction page of the audio checks: header title and subtitle, body title and the
 * numbered instruction lines.
 */
public class InstructionText implements Parcelable {

    private String headerTitle;
    private String headerSubtitle;
    private String bodyTitle;
    private ArrayList<String> instructions;

    /**
     * Reads one of svarDetails' instruction objects (headphoneInstructions, micInstructions,
     * micFailureText, illustrations): {"headerTitle","headerSubTitle","bodyTitle","instructions":[…]}.
     * Returns null for a missing object.
     */
    static InstructionText parse(CustomJsonObject instructionObject) {
        if (instructionObject == null) {
            return null;
        }
        InstructionText instructionText = new InstructionText();
        instructionText.headerTitle = instructionObject.getString(APIConstants.HEADER_TITLE);
        instructionText.headerSubtitle = instructionObject.getString(APIConstants.HEADER_SUB_TITLE);
        instructionText.bodyTitle = instructionObject.getString(APIConstants.BODY_TITLE);
        JSONArray lines = instructionObject.optJSONArray(APIConstants.INSTRUCTIONS);
        if (lines != null) {
            instructionText.instructions = new ArrayList<>();
            for (int i = 0; i < lines.length(); i++) {
                instructionText.instructions.add(lines.optString(i));
            }
        }
        return instructionText;
    }

    private InstructionText() {
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public String getHeaderSubtitle() {
        return headerSubtitle;
    }

    public String getBodyTitle() {
        return bodyTitle;
    }

    public ArrayList<String> getInstructions() {
        return instructions;
    }

    protected InstructionText(Parcel in) {
        headerTitle = in.readString();
        headerSubtitle = in.readString();
        bodyTitle = in.readString();
        instructions = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headerTitle);
        dest.writeString(headerSubtitle);
        dest.writeString(bodyTitle);
        dest.writeStringList(instructions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InstructionText> CREATOR = new Creator<InstructionText>() {
        @Override
        public InstructionText createFromParcel(Parcel in) {
            return new InstructionText(in);
        }

        @Override
        public InstructionText[] newArray(int size) {
            return new InstructionText[size];
        }
    };
}
