package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * Texts and switches the server configures per test: instructions, disclaimer, data-protection
 * notice, end message, the join-community offer and the AI-scoring consent.
 */
public class ConfigEntity implements Parcelable {

    private String testInstructionText;
    private boolean showTestInstruction;
    private String disclaimerText;
    private String dataProtectionNoticeText;
    private boolean showDataProtectionNotice;
    private String testEndMessage;
    private boolean showJoinMyAmcatOption;
    private boolean isAIScoreEnabled;
    private boolean shouldAskForAIScoreConsent;
    private String AIScoreConsentText;

    public ConfigEntity() {
    }

    /**
     * Reads the login reply's configEntities object; a missing object gives a config with every
     * text null and every switch off.
     */
    public static ConfigEntity parseConfigEntities(CustomJsonObject configObject) {
        ConfigEntity configEntity = new ConfigEntity();
        if (configObject == null) {
            return configEntity;
        }
        configEntity.testInstructionText = configObject.getString(APIConstants.TEST_INSTRUCTION_TEXT);
        configEntity.showTestInstruction = configObject.getBoolean(APIConstants.SHOW_TEST_INSTRUCTION);
        configEntity.disclaimerText = configObject.getString(APIConstants.DISCLAIMER_TEXT);
        configEntity.dataProtectionNoticeText = configObject.getString(APIConstants.DATA_PROTECTION_NOTICE_TEXT);
        configEntity.showDataProtectionNotice = configObject.getBoolean(APIConstants.SHOW_DATA_PROTECTION_NOTICE);
        configEntity.testEndMessage = configObject.getString(APIConstants.TEST_END_MESSAGE);
        configEntity.showJoinMyAmcatOption = configObject.getBoolean(APIConstants.SHOW_JOIN_MYAMCAT_OPTION);
        configEntity.isAIScoreEnabled = configObject.getBoolean(APIConstants.AI_SCORE_ENABLED);
        configEntity.shouldAskForAIScoreConsent = configObject.getBoolean(APIConstants.SHOULD_ASK_FOR_AI_SCORE_CONSENT);
        configEntity.AIScoreConsentText = configObject.getString(APIConstants.AI_SCORE_CONSENT_TEXT);
        return configEntity;
    }

    public String getTestInstructionText() {
        return testInstructionText;
    }

    public boolean isShowTestInstruction() {
        return showTestInstruction;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public String getDataProtectionNoticeText() {
        return dataProtectionNoticeText;
    }

    public boolean isShowDataProtectionNotice() {
        return showDataProtectionNotice;
    }

    public String getTestEndMessage() {
        return testEndMessage;
    }

    public boolean isShowJoinMyAmcatOption() {
        return showJoinMyAmcatOption;
    }

    public boolean isAIScoreEnabled() {
        return isAIScoreEnabled;
    }

    public boolean isShouldAskForAIScoreConsent() {
        return shouldAskForAIScoreConsent;
    }

    public String getAIScoreConsentText() {
        return AIScoreConsentText;
    }

    protected ConfigEntity(Parcel in) {
        testInstructionText = in.readString();
        showTestInstruction = in.readByte() != 0;
        disclaimerText = in.readString();
        dataProtectionNoticeText = in.readString();
        showDataProtectionNotice = in.readByte() != 0;
        testEndMessage = in.readString();
        showJoinMyAmcatOption = in.readByte() != 0;
        isAIScoreEnabled = in.readByte() != 0;
        shouldAskForAIScoreConsent = in.readByte() != 0;
        AIScoreConsentText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testInstructionText);
        dest.writeByte((byte) (showTestInstruction ? 1 : 0));
        dest.writeString(disclaimerText);
        dest.writeString(dataProtectionNoticeText);
        dest.writeByte((byte) (showDataProtectionNotice ? 1 : 0));
        dest.writeString(testEndMessage);
        dest.writeByte((byte) (showJoinMyAmcatOption ? 1 : 0));
        dest.writeByte((byte) (isAIScoreEnabled ? 1 : 0));
        dest.writeByte((byte) (shouldAskForAIScoreConsent ? 1 : 0));
        dest.writeString(AIScoreConsentText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConfigEntity> CREATOR = new Creator<ConfigEntity>() {
        @Override
        public ConfigEntity createFromParcel(Parcel in) {
            return new ConfigEntity(in);
        }

        @Override
        public ConfigEntity[] newArray(int size) {
            return new ConfigEntity[size];
        }
    };
}
