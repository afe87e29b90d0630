package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * The registered candidate's name and email, shown in the profile and carried into audio modules.
 */
public class CandidateDetails implements Parcelable {

    private String firstName;
    private String middleName;
    private String lastName;
    private String emailId;

    public CandidateDetails() {
    }

    /**
     * Reads the candidateDetails object of the register and resume-test replies.
     */
    public static CandidateDetails parseCandidateDetails(CustomJsonObject candidateObject) {
        CandidateDetails candidateDetails = new CandidateDetails();
        candidateDetails.firstName = candidateObject.getString(APIConstants.FIRST_NAME);
        candidateDetails.middleName = candidateObject.getString(APIConstants.MIDDLE_NAME);
        candidateDetails.lastName = candidateObject.getString(APIConstants.LAST_NAME);
        candidateDetails.emailId = candidateObject.getString(APIConstants.CANDIDATE_EMAIL);
        return candidateDetails;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    protected CandidateDetails(Parcel in) {
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        emailId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(emailId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CandidateDetails> CREATOR = new Creator<CandidateDetails>() {
        @Override
        public CandidateDetails createFromParcel(Parcel in) {
            return new CandidateDetails(in);
        }

        @Override
        public CandidateDetails[] newArray(int size) {
            return new CandidateDetails[size];
        }
    };
}
