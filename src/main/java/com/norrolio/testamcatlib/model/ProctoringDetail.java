package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * The proctoring settings of the candidate: location capture (1 = required), the off-focus check
 * and its allowed count, background photo and video capture (1 or more = on) and whether screen
 * capture is allowed.
 */
public class ProctoringDetail implements Parcelable {

    private int captureGeoLocation;
    private boolean offFocus;
    private int offFocusCount;
    private int photoFeature;
    private int videoCaptureFeature;
    private boolean allowScreenSharing;

    public ProctoringDetail() {
    }

    /**
     * Reads userDetails.proctoringSettings of the login reply; a missing object turns every
     * feature off.
     */
    public static ProctoringDetail parseProctoringSettings(CustomJsonObject proctoringObject) {
        ProctoringDetail proctoringDetail = new ProctoringDetail();
        if (proctoringObject == null) {
            return proctoringDetail;
        }
        proctoringDetail.captureGeoLocation = proctoringObject.optInt(APIConstants.CAPTURE_GEO_LOCATION);
        proctoringDetail.offFocus = proctoringObject.getBoolean(APIConstants.OFF_FOCUS);
        proctoringDetail.offFocusCount = proctoringObject.optInt(APIConstants.OFF_FOCUS_COUNT);
        proctoringDetail.photoFeature = proctoringObject.optInt(APIConstants.PHOTO_FEATURE);
        proctoringDetail.videoCaptureFeature = proctoringObject.optInt(APIConstants.VIDEO_FEATURE);
        proctoringDetail.allowScreenSharing = proctoringObject.getBoolean(APIConstants.ALLOW_SCREEN_SHARING);
        return proctoringDetail;
    }

    public int getCaptureGeoLocation() {
        return captureGeoLocation;
    }

    public boolean isOffFocus() {
        return offFocus;
    }

    public int getOffFocusCount() {
        return offFocusCount;
    }

    public int getPhotoFeature() {
        return photoFeature;
    }

    public int getVideoCaptureFeature() {
        return videoCaptureFeature;
    }

    public boolean isAllowScreenSharing() {
        return allowScreenSharing;
    }

    protected ProctoringDetail(Parcel in) {
        captureGeoLocation = in.readInt();
        offFocus = in.readByte() != 0;
        offFocusCount = in.readInt();
        photoFeature = in.readInt();
        videoCaptureFeature = in.readInt();
        allowScreenSharing = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(captureGeoLocation);
        dest.writeByte((byte) (offFocus ? 1 : 0));
        dest.writeInt(offFocusCount);
        dest.writeInt(photoFeature);
        dest.writeInt(videoCaptureFeature);
        dest.writeByte((byte) (allowScreenSharing ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProctoringDetail> CREATOR = new Creator<ProctoringDetail>() {
        @Override
        public ProctoringDetail createFromParcel(Parcel in) {
            return new ProctoringDetail(in);
        }

        @Override
        public ProctoringDetail[] newArray(int size) {
            return new ProctoringDetail[size];
        }
    };
}
