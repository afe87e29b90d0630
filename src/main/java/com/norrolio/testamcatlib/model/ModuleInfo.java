package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One module (section) of a test. Its status tells the module list what to show: -1 not reached
 * yet, 0 to 3 the current module (0 not started, 1 to 3 resumable), 4 to 6 done. totalTime is
 * kept in seconds; the server sends minutes. Modules order by module id.
 */
public class ModuleInfo implements Parcelable, Comparable<ModuleInfo> {

    private long pid;
    private int moduleId;
    private String moduleName;
    private String description;
    private String directions;
    private int totalTime;
    private int questionCount;
    private int numberDataQues;
    private int practiceQuestionCount;
    private ModuleClass moduleClass;
    private ModuleStatus moduleStatus;
    private boolean hasModuleTimer;
    private boolean hasModuleDirection;
    private boolean isModulePreloadable;
    private boolean isBilingual;
    private boolean isMultilingual;
    private ArrayList<String> allowedLanguage = new ArrayList<>();
    private String defaultLanguage;
    private int mobileUIVersion;
    private String textEndOfScreen;
    private String clientAdditionalProperties;
    private AutomataProgramLang automataProgramLang;
    private boolean isChecked;
    private boolean isRecommended;

    /**
     * Reads one moduleInfo object (an item of chosenModules, or svarDetails.moduleInfo). totalTime
     * arrives in minutes; a missing moduleStatus counts as -1, not reached yet.
     */
    static ModuleInfo parseModuleInfo(CustomJsonObject moduleObject) {
        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.moduleId = moduleObject.getInt(APIConstants.MODULE_ID);
        moduleInfo.moduleName = moduleObject.getString(APIConstants.MODULE_NAME);
        moduleInfo.description = moduleObject.getString(APIConstants.MODULE_DESCRIPTION);
        moduleInfo.directions = moduleObject.getString(APIConstants.DIRECTIONS);
        moduleInfo.totalTime = moduleObject.optInt(APIConstants.TOTAL_TIME) * 60;
        moduleInfo.questionCount = moduleObject.optInt(APIConstants.QUESTION_COUNT);
        moduleInfo.numberDataQues = moduleObject.optInt(APIConstants.NUMBER_DATA_QUES);
        moduleInfo.practiceQuestionCount = moduleObject.optInt(APIConstants.PRACTICE_QUESTION_COUNT);
        moduleInfo.moduleClass = ModuleClass.getInstance(moduleObject.getInt(APIConstants.MODULE_CLASS));
        moduleInfo.moduleStatus = ModuleStatus.getInstance(moduleObject.optInt(APIConstants.MODULE_STATUS, -1));
        moduleInfo.hasModuleTimer = moduleObject.optBoolean(APIConstants.HAS_MODULE_TIMER);
        moduleInfo.hasModuleDirection = moduleObject.optBoolean(APIConstants.HAS_MODULE_DIRECTION);
        moduleInfo.isModulePreloadable = moduleObject.optBoolean(APIConstants.IS_MODULE_PRELOADABLE);
        moduleInfo.isBilingual = moduleObject.optBoolean(APIConstants.IS_BILINGUAL);
        moduleInfo.isMultilingual = moduleObject.optBoolean(APIConstants.IS_MULTILINGUAL);
        JSONArray languages = moduleObject.optJSONArray(APIConstants.ALLOWED_LANGUAGE);
        for (int i = 0; languages != null && i < languages.length(); i++) {
            moduleInfo.allowedLanguage.add(languages.optString(i));
        }
        moduleInfo.defaultLanguage = moduleObject.getString(APIConstants.DEFAULT_LANGUAGE);
        moduleInfo.mobileUIVersion = moduleObject.optInt(APIConstants.MOBILEUIVERSION);
        moduleInfo.textEndOfScreen = moduleObject.getString(APIConstants.TEXT_END_OF_SCREEN);
        moduleInfo.clientAdditionalProperties = moduleObject.getString(APIConstants.Client_Additional_Properties);
        moduleInfo.automataProgramLang = AutomataProgramLang.parse(moduleObject.optJSONObject(APIConstants.PROG_LANG_DETAILS));
        return moduleInfo;
    }

    /**
     * Index of the module with this id in a list sorted by module id, or -1 when it is not there.
     */
    public static int binarySearch(ArrayList<ModuleInfo> sortedModules, Integer moduleId) {
        int low = 0;
        int high = sortedModules.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midId = sortedModules.get(mid).getModuleId();
            if (midId < moduleId) {
                low = mid + 1;
            } else if (midId > moduleId) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /**
     * Derives every module's status from the resume status, in test order: modules before the
     * resumed one are done (6), the resumed one takes the resume status's module status
     * (currentStatus when that is null), and the later ones are not reached yet (-1). When the
     * resumed module is not in the list, nothing changes.
     */
    public static void updateModuleStatus(ArrayList<ModuleInfo> modules, ResumeStatus resumeStatus, ModuleStatus currentStatus) {
        if (modules == null || resumeStatus == null) {
            return;
        }
        int currentIndex = -1;
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getModuleId() == resumeStatus.getModuleId()) {
                currentIndex = i;
                break;
            }
        }
        if (currentIndex == -1) {
            return;
        }
        for (int i = 0; i < modules.size(); i++) {
            if (i < currentIndex) {
                modules.get(i).setModuleStatus(ModuleStatus.getInstance(6));
            } else if (i == currentIndex) {
                modules.get(i).setModuleStatus(resumeStatus.getModuleStatus() != null ? resumeStatus.getModuleStatus() : currentStatus);
            } else {
                modules.get(i).setModuleStatus(ModuleStatus.getInstance(-1));
            }
        }
    }

    @Override
    public int compareTo(ModuleInfo other) {
        return Integer.compare(moduleId, other.moduleId);
    }

    public long getPid() {
        return pid;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getNumberDataQues() {
        return numberDataQues;
    }

    public int getPracticeQuestionCount() {
        return practiceQuestionCount;
    }

    public ModuleClass getModuleClass() {
        return moduleClass;
    }

    public ModuleStatus getModuleStatus() {
        return moduleStatus;
    }

    public void setModuleStatus(ModuleStatus moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    public boolean getHasModuleTimer() {
        return hasModuleTimer;
    }

    public boolean isHasModuleDirection() {
        return hasModuleDirection;
    }

    public boolean isModulePreloadable() {
        return isModulePreloadable;
    }

    public boolean isBilingual() {
        return isBilingual;
    }

    public boolean isMultilingual() {
        return isMultilingual;
    }

    public ArrayList<String> getAllowedLanguage() {
        return allowedLanguage;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public int getMobileUIVersion() {
        return mobileUIVersion;
    }

    public void setTextEndOfScreen(String textEndOfScreen) {
        this.textEndOfScreen = textEndOfScreen;
    }

    public String getClientAdditionalProperties() {
        return clientAdditionalProperties;
    }

    public void setClientAdditionalProperties(String clientAdditionalProperties) {
        this.clientAdditionalProperties = clientAdditionalProperties;
    }

    public AutomataProgramLang getAutomataProgramLang() {
        return automataProgramLang;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    /**
     * The programming languages of a coding (automata) module: the names to offer, the name to
     * language id map, the default language, and how the language is chosen (noChoice, moduleWise
     * or questionWise).
     */
    public static class AutomataProgramLang implements Serializable {
        private ArrayList<String> automataLangList = new ArrayList<>();
        private HashMap<String, String> allowedLangMap = new HashMap<>();
        private boolean questionWise;
        private String defaultLang;
        private String langChoiceType;

        /**
         * Reads moduleInfo.programmingLangDetails: {"programmingLanguages":["C","Java"],
         * "allowedLang":{"C":"1","Java":"2"},"defaultLang":"Java","langChoiceType":"questionWise"}.
         * An absent object gives empty lists and no per-question choice.
         */
        static AutomataProgramLang parse(JSONObject detailsObject) {
            AutomataProgramLang programLang = new AutomataProgramLang();
            if (detailsObject != null) {
                JSONArray languages = detailsObject.optJSONArray(APIConstants.AUTOMATA_PROG_LANG);
                for (int i = 0; languages != null && i < languages.length(); i++) {
                    programLang.automataLangList.add(languages.optString(i));
                }
                JSONObject allowed = detailsObject.optJSONObject(APIConstants.AUTOMATA_ALLOWED_LANG);
                if (allowed != null) {
                    Iterator<String> names = allowed.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        programLang.allowedLangMap.put(name, allowed.optString(name));
                    }
                }
                programLang.langChoiceType = detailsObject.optString(APIConstants.AUTOMATA_LANG_CHOICE_TYPE);
                programLang.questionWise = APIConstants.AUTOMATA_QUES_WISE_CHOICE.equals(programLang.langChoiceType);
                programLang.defaultLang = detailsObject.optString(APIConstants.DEFAULT_AUTOMATA_LANG, null);
            }
            return programLang;
        }

        public ArrayList<String> getAutomataLangList() {
            return automataLangList;
        }

        public HashMap<String, String> getAllowedLangMap() {
            return allowedLangMap;
        }

        public boolean getQuestionWise() {
            return questionWise;
        }

        public String getDefaultLang() {
            return defaultLang;
        }

        public String getLangChoiceType() {
            return langChoiceType;
        }
    }

    private ModuleInfo() {
    }

    protected ModuleInfo(Parcel in) {
        pid = in.readLong();
        moduleId = in.readInt();
        moduleName = in.readString();
        description = in.readString();
        directions = in.readString();
        totalTime = in.readInt();
        questionCount = in.readInt();
        numberDataQues = in.readInt();
        practiceQuestionCount = in.readInt();
        moduleClass = in.readParcelable(ModuleClass.class.getClassLoader());
        moduleStatus = in.readParcelable(ModuleStatus.class.getClassLoader());
        hasModuleTimer = in.readByte() != 0;
        hasModuleDirection = in.readByte() != 0;
        isModulePreloadable = in.readByte() != 0;
        isBilingual = in.readByte() != 0;
        isMultilingual = in.readByte() != 0;
        allowedLanguage = in.createStringArrayList();
        defaultLanguage = in.readString();
        mobileUIVersion = in.readInt();
        textEndOfScreen = in.readString();
        clientAdditionalProperties = in.readString();
        automataProgramLang = (AutomataProgramLang) in.readSerializable();
        isChecked = in.readByte() != 0;
        isRecommended = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pid);
        dest.writeInt(moduleId);
        dest.writeString(moduleName);
        dest.writeString(description);
        dest.writeString(directions);
        dest.writeInt(totalTime);
        dest.writeInt(questionCount);
        dest.writeInt(numberDataQues);
        dest.writeInt(practiceQuestionCount);
        dest.writeParcelable(moduleClass, flags);
        dest.writeParcelable(moduleStatus, flags);
        dest.writeByte((byte) (hasModuleTimer ? 1 : 0));
        dest.writeByte((byte) (hasModuleDirection ? 1 : 0));
        dest.writeByte((byte) (isModulePreloadable ? 1 : 0));
        dest.writeByte((byte) (isBilingual ? 1 : 0));
        dest.writeByte((byte) (isMultilingual ? 1 : 0));
        dest.writeStringList(allowedLanguage);
        dest.writeString(defaultLanguage);
        dest.writeInt(mobileUIVersion);
        dest.writeString(textEndOfScreen);
        dest.writeString(clientAdditionalProperties);
        dest.writeSerializable(automataProgramLang);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isRecommended ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel in) {
            return new ModuleInfo(in);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };
}
