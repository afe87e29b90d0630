/*
 * Builds Question objects from JSON question payloads and moves them between Android components as
 * Parcels. parseQuestion reads one CustomJsonObject. When it holds an answerValues object, it
 * reads the options and takes their answer values from that object; otherwise it reads statements
 * and options, and each option's own data becomes its answer value. It then reads the common
 * fields and biometric media by question type, and runs the required-field check.
 * parsePreloadedQuestions runs parseQuestion on each array element and may wrap the result by
 * module type, while parsePersonalityModuleInfo is a separate, lighter parser. Two private helpers
 * turn tagged JSON arrays into TagData, and writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable question model. Its fields are filled by the static parsers through setters, copied from
 * another Question, or restored from a Parcel, and each field has a plain getter and setter.
 */
public class Question implements Parcelable {
    /**
     * Number of answer options. The parsers' switches handle 1 to 9 and fall through from the
     * highest letter down, so 3 fills optionC, optionB and optionA; any other value leaves every
     * option null.
     */
    @Required
    private int numOptions;
    private TagData optionA;
    private TagData optionB;
    private TagData optionC;
    private TagData optionD;
    private TagData optionE;
    private TagData optionF;
    private TagData optionG;
    private TagData optionH;
    private TagData optionI;
    private int languageId;
    @Required
    private int sid;
    /**
     * Number of statements. parseQuestion reads it only when there is no answerValues object;
     * there and in parsePersonalityModuleInfo, a value of 1 to 5 picks how many of statementA to
     * statementE are filled, falling through downward.
     */
    private int numStatements;
    private String statementA;
    private String statementB;
    private String statementC;
    private String statementD;
    private String statementE;
    /**
     * Comes straight from prepareTagDataList, so it is null when the passage text is empty or is
     * not a non-empty JSON array.
     */
    private ArrayList<TagData> passage;
    @Required
    private int questionNumber;
    private String questionCode;
    private String directions;
    /**
     * Both parsers set this to a list with at least one entry: text that is not a tagged JSON
     * array is wrapped as a single TEXT entry.
     */
    @Required
    private ArrayList<TagData> questionStatement;
    /**
     * parseQuestion uses this to choose the biometric media: 110 and 128 read an image path, and
     * 111, 129 and 189 read a video path.
     */
    @Required
    private int questionType;
    private String modifyDate;
    private String categoryName;
    private String subCategoryName;
    /**
     * Maps option keys such as optionA to answer text. The no-argument constructor creates it, the
     * copy constructor shares it by reference, and a Parcel restores it through Java
     * serialization.
     */
    private MyLinkedHashMap<String, String> answerValues;
    /**
     * Holds the JSON text of the questionArray array, not a parsed structure.
     */
    private String questionArray;
    private ArrayList<String> programmingLang;
    private ArrayList<String> questionLang;
    /**
     * Keys of options whose TagData type is not TEXT, in order from the highest letter down; it
     * stays null unless parseQuestion's option switch reaches case 1.
     */
    private ArrayList<String> hasAnswerImage;
    private TagData questionDescription;
    /**
     * Set only for the image and video question types checked in parseQuestion; for every other
     * type it stays null.
     */
    private TagData bioMetricData;
    private String subCategoryId;
    private boolean showAllGood;
    private int questionId;
    private int backgroundId;
    /**
     * Written to the Parcel as an int, while showAllGood is written as a byte; the reader must use
     * the same widths.
     */
    private boolean isPhotoRequired;
    /**
     * No parser here sets this; it changes only through its setter or when read from a Parcel.
     */
    private int questionDownloadStatus;
    private String answerResponse;

    /**
     * Creates the answer map so that putAnswerValue works during parsing; every other field keeps
     * its Java default.
     */
    public Question() {
        this.answerValues = new MyLinkedHashMap<>();
    }

    /**
     * Shallow copy: the TagData options, the lists and the answerValues map are the same objects
     * as in the source, so changing one of them through the copy also changes the source.
     */
    public Question(Question question) {
        this.languageId = question.languageId;
        this.numOptions = question.numOptions;
        this.numStatements = question.numStatements;

        this.optionA = question.optionA;
        this.optionB = question.optionB;
        this.optionC = question.optionC;
        this.optionD = question.optionD;
        this.optionE = question.optionE;
        this.optionF = question.optionF;
        this.optionG = question.optionG;
        this.optionH = question.optionH;
        this.optionI = question.optionI;

        this.statementA = question.statementA;
        this.statementB = question.statementB;
        this.statementC = question.statementC;
        this.statementD = question.statementD;
        this.statementE = question.statementE;

        this.passage = question.passage;

        this.sid = question.sid;
        this.questionCode = question.questionCode;

        this.directions = question.directions;

        this.questionStatement = question.questionStatement;

        this.questionType = question.questionType;
        this.modifyDate = question.modifyDate;
        this.categoryName = question.categoryName;
        this.subCategoryName = question.subCategoryName;
        this.subCategoryId = question.subCategoryId;
        this.answerValues = question.answerValues;

        this.questionNumber = question.questionNumber;
        this.backgroundId = question.backgroundId;
        this.questionId = question.questionId;
        this.bioMetricData = question.bioMetricData;
        this.showAllGood = question.showAllGood;
        this.programmingLang = question.programmingLang;
        this.questionLang = question.questionLang;
        this.hasAnswerImage = question.hasAnswerImage;
        this.isPhotoRequired = question.isPhotoRequired;
        this.answerResponse = question.answerResponse;
        this.questionDescription = question.questionDescription;
        this.questionArray = question.questionArray;
    }

    /**
     * Builds one Question and throws CriticalValueInvalidException for a null object; anything
     * thrown by BaseModel.checkRequired also passes to the caller. The question object is created
     * before the null check, so nothing is returned in that case.
     */
    public static Question parseQuestion(CustomJsonObject questionObject) throws CriticalValueInvalidException {
        Question question = new Question();
        if (questionObject == null) {
            throw new CriticalValueInvalidException("question detail object was null - " + Thread.currentThread().getStackTrace()[1].getMethodName());
        }
        // Whether answerValues is present picks the branch. With it, answers come from that
        // object; without it, statements are read and each option's own data doubles as its answer
        // value.
        CustomJsonObject answerValues = questionObject.getJSONObject("answerValues");
        question.setNumOptions(questionObject.getInt("numOptions"));
        if (answerValues != null) {
            ArrayList<String> hasImageList = new ArrayList<>();
            // No case breaks before case 1, so execution falls through. With numOptions 4,
            // optionD, optionC, optionB and optionA are parsed in that order, and if only D and B
            // are images, hasImageList is [optionD, optionB].
            switch (question.getNumOptions()) {
                case 9:
                    TagData optionI = prepareTagData(questionObject.getString("optionI"));
                    // prepareTagData yields IMAGE, VIDEO or TEXT, so any type other than TEXT
                    // marks the option as having media.
                    if (optionI != null && !"TEXT".equals(optionI.getType())) {
                        hasImageList.add("optionI");
                    }
                    question.setOptionI(optionI);
                    // The answer text comes from the answerValues object under the same key, not
                    // from the option's own data.
                    question.putAnswerValue("optionI", answerValues.getString("optionI"));
                case 8:
                    TagData optionH = prepareTagData(questionObject.getString("optionH"));
                    if (optionH != null && !"TEXT".equals(optionH.getType())) {
                        hasImageList.add("optionH");
                    }
                    question.setOptionH(optionH);
                    question.putAnswerValue("optionH", answerValues.getString("optionH"));
                case 7:
                    TagData optionG = prepareTagData(questionObject.getString("optionG"));
                    if (optionG != null && !"TEXT".equals(optionG.getType())) {
                        hasImageList.add("optionG");
                    }
                    question.setOptionG(optionG);
                    question.putAnswerValue("optionG", answerValues.getString("optionG"));
                case 6:
                    TagData optionF = prepareTagData(questionObject.getString("optionF"));
                    if (optionF != null && !"TEXT".equals(optionF.getType())) {
                        hasImageList.add("optionF");
                    }
                    question.setOptionF(optionF);
                    question.putAnswerValue("optionF", answerValues.getString("optionF"));
                case 5:
                    TagData optionE = prepareTagData(questionObject.getString("optionE"));
                    if (optionE != null && !"TEXT".equals(optionE.getType())) {
                        hasImageList.add("optionE");
                    }
                    question.setOptionE(optionE);
                    question.putAnswerValue("optionE", answerValues.getString("optionE"));
                case 4:
                    TagData optionD = prepareTagData(questionObject.getString("optionD"));
                    if (optionD != null && !"TEXT".equals(optionD.getType())) {
                        hasImageList.add("optionD");
                    }
                    question.setOptionD(optionD);
                    question.putAnswerValue("optionD", answerValues.getString("optionD"));
                case 3:
                    TagData optionC = prepareTagData(questionObject.getString("optionC"));
                    if (optionC != null && !"TEXT".equals(optionC.getType())) {
                        hasImageList.add("optionC");
                    }
                    question.setOptionC(optionC);
                    question.putAnswerValue("optionC", answerValues.getString("optionC"));
                case 2:
                    TagData optionB = prepareTagData(questionObject.getString("optionB"));
                    if (optionB != null && !"TEXT".equals(optionB.getType())) {
                        hasImageList.add("optionB");
                    }
                    question.setOptionB(optionB);
                    question.putAnswerValue("optionB", answerValues.getString("optionB"));
                case 1:
                    TagData optionA = prepareTagData(questionObject.getString("optionA"));
                    if (optionA != null && !"TEXT".equals(optionA.getType())) {
                        hasImageList.add("optionA");
                    }
                    question.setOptionA(optionA);
                    question.putAnswerValue("optionA", answerValues.getString("optionA"));
                    // Reached only when the fall-through gets to case 1; for numOptions outside 1
                    // to 9, no option is parsed and hasAnswerImage stays null.
                    question.setHasAnswerImage(hasImageList);
                    break;
            }
        } else {
            // Statement branch, taken when the JSON has no answerValues object.
            question.setNumStatements(questionObject.getInt("numStatements"));

            // statementE is read here whatever numStatements is, so it is filled even for counts
            // below 5; case 5 reads it again.
            question.setStatementE(questionObject.getString("statementE"));
            // Falls through downward like the option switch, so a count of 3 fills statementC,
            // statementB and statementA.
            switch (question.getNumStatements()) {
                case 5:
                    question.setStatementE(questionObject.getString("statementE"));
                case 4:
                    question.setStatementD(questionObject.getString("statementD"));
                case 3:
                    question.setStatementC(questionObject.getString("statementC"));
                case 2:
                    question.setStatementB(questionObject.getString("statementB"));
                case 1:
                    question.setStatementA(questionObject.getString("statementA"));
            }
            // Options are parsed here only for a positive count; with 0, hasAnswerImage stays
            // null.
            if (question.getNumOptions() > 0) {
                ArrayList<String> hasImageList = new ArrayList<>();
                switch (question.getNumOptions()) {
                    case 9:
                        TagData optionI = prepareTagData(questionObject.getString("optionI"));
                        if (optionI != null && !"TEXT".equals(optionI.getType())) {
                            hasImageList.add("optionI");
                        }
                        question.setOptionI(optionI);
                        // prepareTagData always returns a TagData, so the answer value here is the
                        // option's own text or media path.
                        question.putAnswerValue("optionI", optionI.getData());
                    case 8:
                        TagData optionH = prepareTagData(questionObject.getString("optionH"));
                        if (optionH != null && !"TEXT".equals(optionH.getType())) {
                            hasImageList.add("optionH");
                        }
                        question.setOptionH(optionH);
                        question.putAnswerValue("optionH", optionH.getData());
                    case 7:
                        TagData optionG = prepareTagData(questionObject.getString("optionG"));
                        if (optionG != null && !"TEXT".equals(optionG.getType())) {
                            hasImageList.add("optionG");
                        }
                        question.setOptionG(optionG);
                        question.putAnswerValue("optionG", optionG.getData());
                    case 6:
                        TagData optionF = prepareTagData(questionObject.getString("optionF"));
                        if (optionF != null && !"TEXT".equals(optionF.getType())) {
                            hasImageList.add("optionF");
                        }
                        question.setOptionF(optionF);
                        question.putAnswerValue("optionF", optionF.getData());
                    case 5:
                        TagData optionE = prepareTagData(questionObject.getString("optionE"));
                        if (optionE != null && !"TEXT".equals(optionE.getType())) {
                            hasImageList.add("optionE");
                        }
                        question.setOptionE(optionE);
                        question.putAnswerValue("optionE", optionE.getData());
                    case 4:
                        TagData optionD = prepareTagData(questionObject.getString("optionD"));
                        if (optionD != null && !"TEXT".equals(optionD.getType())) {
                            hasImageList.add("optionD");
                        }
                        question.setOptionD(optionD);
                        question.putAnswerValue("optionD", optionD.getData());
                    case 3:
                        TagData optionC = prepareTagData(questionObject.getString("optionC"));
                        if (optionC != null && !"TEXT".equals(optionC.getType())) {
                            hasImageList.add("optionC");
                        }
                        question.setOptionC(optionC);
                        question.putAnswerValue("optionC", optionC.getData());
                    case 2:
                        TagData optionB = prepareTagData(questionObject.getString("optionB"));
                        if (optionB != null && !"TEXT".equals(optionB.getType())) {
                            hasImageList.add("optionB");
                        }
                        question.setOptionB(optionB);
                        question.putAnswerValue("optionB", optionB.getData());
                    case 1:
                        TagData optionA = prepareTagData(questionObject.getString("optionA"));
                        if (optionA != null && !"TEXT".equals(optionA.getType())) {
                            hasImageList.add("optionA");
                        }
                        question.setOptionA(optionA);
                        question.putAnswerValue("optionA", optionA.getData());
                        question.setHasAnswerImage(hasImageList);
                }
            }
        }
        // passage can end up null, since it is stored exactly as prepareTagDataList returns it.
        question.setPassage(prepareTagDataList(questionObject.getString("passage")));
        question.setSid(questionObject.getInt("sid"));
        question.setQuestionId(questionObject.getInt("questionId"));
        question.setQuestionCode(questionObject.getString("questionCode"));
        question.setDirections(questionObject.getString("directions"));
        // For the plain string What is 2+2?, parsing as a JSON array fails, prepareTagDataList
        // returns null, and the string becomes one TEXT entry. A valid array is parsed twice, once
        // for this test and once for the value.
        if (prepareTagDataList(questionObject.getString("questionStatement")) == null) {
            TagData tagData = new TagData();
            tagData.setData(questionObject.getString("questionStatement"));
            tagData.setType("TEXT");
            ArrayList<TagData> tempData = new ArrayList<>();
            tempData.add(tagData);
            question.setQuestionStatement(tempData);
        } else {
            question.setQuestionStatement(prepareTagDataList(questionObject.getString("questionStatement")));
        }
        question.setQuestionType(questionObject.getInt("questionType"));
        question.setModifyDate(questionObject.getString("modifyDate"));
        question.setCategoryName(questionObject.getString("categoryName"));
        question.setSubCategoryName(questionObject.getString("subCategoryName"));
        question.setSubCategoryId(questionObject.getString("subCategoryId"));
        question.setLanguageId(questionObject.getInt("languageId"));
        question.setBackgroundId(questionObject.getInt("backgroundId"));
        question.setPhotoRequired(questionObject.getBoolean("isPhotoRequired"));

        // Created for every question, but attached as bioMetricData only for the types listed
        // below.
        TagData tagData = new TagData();
        // image-based biometric question types
        if (question.getQuestionType() == 110 ||
                question.getQuestionType() == 128) {
            tagData.setData(questionObject.getString("imagePath"));
            tagData.setType("IMAGE");
            // showAllGood is read only for the image types; for every other type it keeps its
            // default of false.
            question.setShowAllGood(questionObject.getBoolean("showAllGood"));
            question.setBioMetricData(tagData);
        } else if (question.getQuestionType() == 111 ||
                question.getQuestionType() == 129 ||
                question.getQuestionType() == 189) {

            // Video types store the videoPath field as a VIDEO entry and leave showAllGood unread.
            tagData.setData(questionObject.getString("videoPath"));
            tagData.setType("VIDEO");
            question.setBioMetricData(tagData);
        }

        // Runs before answerResponse, questionDescription and questionArray are assigned, so those
        // three fields are still unset when the check sees the question.
        BaseModel.checkRequired(question);
        question.setAnswerResponse(questionObject.getString("answerResponse"));
        // prepareTagData returns a TagData even for null input (TEXT with empty data), so this
        // test never fails and questionDescription is always set.
        TagData data = prepareTagData(questionObject.getString("questionDescription"));
        if (data != null) {
            question.setQuestionDescription(data);
        }
        // A null from optJSONArray leaves questionArray null; otherwise the array is fetched again
        // and stored as its JSON text.
        if (questionObject.optJSONArray("questionArray") != null) {
            question.setQuestionArray(questionObject.getJSONArray("questionArray").toString());
        }
        return question;
    }

    /**
     * Lighter parser for an array of question objects: it reads no answerValues object, no tagged
     * media, no biometric data and no passage, and runs no required-field check. A JSONException
     * on one element is printed and that element is dropped while the loop goes on, so the result
     * can be shorter than the input.
     */
    public static ArrayList<Question> parsePersonalityModuleInfo(JSONArray questionList) {
        ArrayList<Question> list = new ArrayList<>();
        for (int count = 0; count < questionList.length(); count++) {
            Question question = new Question();
            try {
                JSONObject questionObject = questionList.getJSONObject(count);
                if (questionObject != null) {
                    // Each element is rebuilt as a CustomJsonObject from its JSON text, so that
                    // CustomJsonObject's getters read its fields.
                    CustomJsonObject customJsonObject = new CustomJsonObject(questionObject.toString());
                    question.setNumOptions(customJsonObject.getInt("numOptions"));

                    // Statements are read here for every element, unlike parseQuestion, which
                    // reads them only when answerValues is absent.
                    question.setNumStatements(customJsonObject.getInt("numStatements"));
                    switch (question.getNumStatements()) {
                        case 5:
                            question.setStatementE(customJsonObject.getString("statementE"));
                        case 4:
                            question.setStatementD(customJsonObject.getString("statementD"));
                        case 3:
                            question.setStatementC(customJsonObject.getString("statementC"));
                        case 2:
                            question.setStatementB(customJsonObject.getString("statementB"));
                        case 1:
                            question.setStatementA(customJsonObject.getString("statementA"));
                    }
                    if (question.getNumOptions() > 0) {
                        // Options here are TagData with only the data set. The raw string is not
                        // parsed for IMAGE, VIDEO or TEXT tags, and its type is whatever the
                        // TagData no-argument constructor gives. The same string also becomes the
                        // answer value.
                        switch (question.getNumOptions()) {
                            case 9:
                                TagData optionI = new TagData();
                                optionI.setData(customJsonObject.getString("optionI"));
                                question.setOptionI(optionI);
                                question.putAnswerValue("optionI", optionI.getData());
                            case 8:
                                TagData optionH = new TagData();
                                optionH.setData(customJsonObject.getString("optionH"));
                                question.setOptionH(optionH);
                                question.putAnswerValue("optionH", optionH.getData());
                            case 7:
                                TagData optionG = new TagData();
                                optionG.setData(customJsonObject.getString("optionG"));
                                question.setOptionG(optionG);
                                question.putAnswerValue("optionG", optionG.getData());
                            case 6:
                                TagData optionF = new TagData();
                                optionF.setData(customJsonObject.getString("optionF"));
                                question.setOptionF(optionF);
                                question.putAnswerValue("optionF", optionF.getData());
                            case 5:
                                TagData optionE = new TagData();
                                optionE.setData(customJsonObject.getString("optionE"));
                                question.setOptionE(optionE);
                                question.putAnswerValue("optionE", optionE.getData());
                            case 4:
                                TagData optionD = new TagData();
                                optionD.setData(customJsonObject.getString("optionD"));
                                question.setOptionD(optionD);
                                question.putAnswerValue("optionD", optionD.getData());
                            case 3:
                                TagData optionC = new TagData();
                                optionC.setData(customJsonObject.getString("optionC"));
                                question.setOptionC(optionC);
                                question.putAnswerValue("optionC", optionC.getData());
                            case 2:
                                TagData optionB = new TagData();
                                optionB.setData(customJsonObject.getString("optionB"));
                                question.setOptionB(optionB);
                                question.putAnswerValue("optionB", optionB.getData());
                            case 1:
                                TagData optionA = new TagData();
                                optionA.setData(customJsonObject.getString("optionA"));
                                question.setOptionA(optionA);
                                question.putAnswerValue("optionA", optionA.getData());
                        }
                    }
                    // Numbered by 1-based position in the input array: the third element gets 3
                    // even if an earlier element was dropped, so the numbers can have gaps.
                    question.setQuestionNumber(count + 1);
                    question.setQuestionId(customJsonObject.getInt("questionId"));
                    question.setBackgroundId(customJsonObject.getInt("backgroundId"));
                    question.setSid(customJsonObject.getInt("sid"));
                    question.setQuestionCode(customJsonObject.getString("questionCode"));
                    question.setDirections(customJsonObject.getString("directions"));
                    // Same plain-text fallback as in parseQuestion: text that is not a tagged
                    // array becomes one TEXT entry.
                    if (prepareTagDataList(customJsonObject.getString("questionStatement")) == null) {
                        TagData tagData = new TagData();
                        tagData.setData(customJsonObject.getString("questionStatement"));
                        tagData.setType("TEXT");
                        ArrayList<TagData> tempData = new ArrayList<>();
                        tempData.add(tagData);
                        question.setQuestionStatement(tempData);
                    } else {
                        question.setQuestionStatement(prepareTagDataList(customJsonObject.getString("questionStatement")));
                    }
                    question.setQuestionType(customJsonObject.getInt("questionType"));
                    question.setModifyDate(customJsonObject.getString("modifyDate"));
                    question.setCategoryName(customJsonObject.getString("categoryName"));
                    question.setSubCategoryName(customJsonObject.getString("subCategoryName"));
                    question.setLanguageId(customJsonObject.getInt("languageId"));
                    // Added only after every field above has been read, so an exception partway
                    // through leaves no partial question in the list.
                    list.add(question);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;


    }

    /**
     * Turns one option string into a single TagData and returns a TagData on every path, never
     * null. A JSON array of tag objects is read, a non-array string is kept as text, and null or
     * an empty array gives TEXT with empty data.
     */
    private static TagData prepareTagData(String data) {
        // Default result, returned for null input and for an empty array.
        TagData tagData = new TagData("TEXT", "");
        if (data != null) {
            try {
                // A string that is not a JSON array throws here and is caught below, which keeps
                // the raw string as TEXT; for example, Paris becomes TEXT Paris.
                JSONArray optionArray = new JSONArray(data);
                if (optionArray.length() > 0) {
                    // Each element overwrites tagData, so only the last one counts, and within an
                    // element IMAGE wins over VIDEO, which wins over TEXT. For example,
                    // [{"TEXT":"a"},{"IMAGE":"p.png"}] gives IMAGE p.png.
                    for (int optionCount = 0; optionCount < optionArray.length(); optionCount++) {
                        CustomJsonObject tags = new CustomJsonObject(optionArray.getString(optionCount));
                        String imageTag = tags.getString("IMAGE");
                        if (imageTag == null) {
                            String videoTag = tags.getString("VIDEO");
                            if (videoTag != null) {
                                tagData.setType("VIDEO");
                                tagData.setData(videoTag);
                            } else {
                                String textTag = tags.getString("TEXT");
                                if (textTag == null) {
                                    // An element with none of the three keys gives the four-letter
                                    // text null, not a Java null.
                                    textTag = "null";
                                }
                                tagData.setType("TEXT");
                                tagData.setData(textTag);
                            }
                        } else {
                            tagData.setData(imageTag);
                            tagData.setType("IMAGE");
                        }
                    }
                    return tagData;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // If a later element fails to parse after earlier ones were applied, the result is
                // replaced by the whole raw string as TEXT.
                tagData.setType("TEXT");
                tagData.setData(data);
            }
        }
        return tagData;
    }

    /**
     * Turns a tagged JSON array into one TagData per element, keeping their order. It returns null
     * for null or empty text, for text that is not an array, for an empty array, or for any parse
     * error; callers treat null as plain text.
     */
    private static ArrayList<TagData> prepareTagDataList(String data) {
        if (data != null && !TextUtils.isEmpty(data)) {
            try {
                JSONArray optionArray = new JSONArray(data);
                if (optionArray.length() > 0) {
                    ArrayList<TagData> tagDataArrayList = new ArrayList<>();
                    for (int optionCount = 0; optionCount < optionArray.length(); optionCount++) {
                        TagData tagData = new TagData();
                        CustomJsonObject tags = new CustomJsonObject(optionArray.getString(optionCount));
                        String imageTag = tags.getString("IMAGE");
                        // The check order here is IMAGE, then TEXT, then VIDEO, unlike
                        // prepareTagData, which checks VIDEO before TEXT.
                        if (imageTag == null) {
                            String textTag = tags.getString("TEXT");
                            if (textTag != null) {
                                tagData.setType("TEXT");
                                tagData.setData(textTag);
                            } else {
                                // An element with none of the three keys becomes VIDEO, with data
                                // set to whatever the VIDEO lookup returned.
                                String videoTag = tags.getString("VIDEO");
                                tagData.setType("VIDEO");
                                tagData.setData(videoTag);
                            }
                        } else {
                            tagData.setData(imageTag);
                            tagData.setType("IMAGE");
                        }
                        tagDataArrayList.add(tagData);
                    }
                    return tagDataArrayList;
                }
            } catch (JSONException e) {
                // A failure in any element discards the partial list, and the method falls through
                // to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs parseQuestion on each element and keeps the result as a plain Question or as a
     * module-specific type. An element that fails to parse, or that fails the required-field
     * check, is logged and skipped, and the loop goes on.
     */
    public static ArrayList<Question> parsePreloadedQuestions(JSONArray questionList, ModuleClass moduleClass) {
        ArrayList<Question> list = new ArrayList<>();
        for (int count = 0; count < questionList.length(); count++) {
            try {
                JSONObject questionObject = questionList.getJSONObject(count);
                if (questionObject != null) {
                    CustomJsonObject questionCustomJsonObject = new CustomJsonObject(questionObject.toString());
                    Question question = parseQuestion(questionCustomJsonObject);
                    // The module type is read again for each element; every element in one call is
                    // handled with the same module class.
                    switch (moduleClass.getModuleType()) {
                        // video interview module
                        case 21:
                            // VideoInterview is built from the already parsed question, then takes
                            // timing and permission values from the same JSON object that
                            // parseQuestion read.
                            VideoInterview videoInterview = new VideoInterview(question);
                            videoInterview.setThinkingTime(questionCustomJsonObject.getInt("thinkingTime"));
                            videoInterview.setSpeakingTime(questionCustomJsonObject.getInt("speakingTime"));
                            videoInterview.setMinSpeakingTime(questionCustomJsonObject.getInt("minSpeakingTime"));
                            videoInterview.setIsTestingQuestion(questionCustomJsonObject.getInt("isTestingQuestion"));
                            videoInterview.setQuestionFormat(questionCustomJsonObject.getInt("questionFormat"));
                            videoInterview.setRepeatQuestionAllowed(questionCustomJsonObject.getInt("repeatQuestionAllowed"));
                            videoInterview.setSkipQuestionAllowed(questionCustomJsonObject.getInt("skipQuestionAllowed"));
                            videoInterview.setRerecordCount(questionCustomJsonObject.getInt("reRecordCount"));
                            videoInterview.setUrl(questionCustomJsonObject.getString("url"));
                            list.add(videoInterview);
                            break;
                        // SVR module
                        case 22:
                            // SvrCBTModel.parseData receives both the JSON object and the parsed
                            // question, and what it returns is added in place of the question.
                            list.add(SvrCBTModel.parseData(questionCustomJsonObject, question));
                            break;
                        // Any other module type keeps the plain Question from parseQuestion.
                        default:
                            list.add(question);
                            break;
                    }
                }
            } catch (JSONException | CriticalValueInvalidException e) {
                // JSONException and CriticalValueInvalidException from parseQuestion are handled
                // the same way: the element is logged and skipped.
                AMLog.e(e);
            }
        }
        return list;
    }

    public int getNumOptions() {
        return numOptions;
    }

    public void setNumOptions(int numOptions) {
        this.numOptions = numOptions;
    }

    public TagData getOptionA() {
        return optionA;
    }

    public void setOptionA(TagData optionA) {
        this.optionA = optionA;
    }

    public TagData getOptionB() {
        return optionB;
    }

    public void setOptionB(TagData optionB) {
        this.optionB = optionB;
    }

    public TagData getOptionC() {
        return optionC;
    }

    public void setOptionC(TagData optionC) {
        this.optionC = optionC;
    }

    public TagData getOptionD() {
        return optionD;
    }

    public void setOptionD(TagData optionD) {
        this.optionD = optionD;
    }

    public TagData getOptionE() {
        return optionE;
    }

    public void setOptionE(TagData optionE) {
        this.optionE = optionE;
    }

    public TagData getOptionF() {
        return optionF;
    }

    public void setOptionF(TagData optionF) {
        this.optionF = optionF;
    }

    public TagData getOptionG() {
        return optionG;
    }

    public void setOptionG(TagData optionG) {
        this.optionG = optionG;
    }

    public TagData getOptionH() {
        return optionH;
    }

    public void setOptionH(TagData optionH) {
        this.optionH = optionH;
    }

    public TagData getOptionI() {
        return optionI;
    }

    public void setOptionI(TagData optionI) {
        this.optionI = optionI;
    }

    public int getNumStatements() {
        return numStatements;
    }

    public void setNumStatements(int numStatements) {
        this.numStatements = numStatements;
    }

    public String getStatementA() {
        return statementA;
    }

    public void setStatementA(String statementA) {
        this.statementA = statementA;
    }

    public String getStatementB() {
        return statementB;
    }

    public void setStatementB(String statementB) {
        this.statementB = statementB;
    }

    public String getStatementC() {
        return statementC;
    }

    public void setStatementC(String statementC) {
        this.statementC = statementC;
    }

    public String getStatementD() {
        return statementD;
    }

    public void setStatementD(String statementD) {
        this.statementD = statementD;
    }

    public String getStatementE() {
        return statementE;
    }

    public void setStatementE(String statementE) {
        this.statementE = statementE;
    }

    public ArrayList<TagData> getPassage() {
        return passage;
    }

    public void setPassage(ArrayList<TagData> passage) {
        this.passage = passage;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public ArrayList<TagData> getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(ArrayList<TagData> questionStatement) {
        this.questionStatement = questionStatement;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in this question and
     * in any copy that shares the map.
     */
    public MyLinkedHashMap<String, String> getAnswerValues() {
        return answerValues;
    }

    public void setAnswerValues(MyLinkedHashMap<String, String> answerValues) {
        this.answerValues = answerValues;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public ArrayList<String> getProgrammingLang() {
        return programmingLang;
    }

    public void setProgrammingLang(ArrayList<String> programmingLang) {
        this.programmingLang = programmingLang;
    }

    public ArrayList<String> getQuestionLang() {
        return questionLang;
    }

    public void setQuestionLang(ArrayList<String> questionLang) {
        this.questionLang = questionLang;
    }

    /**
     * Needs answerValues to be non-null: the no-argument constructor creates it, a Parcel restores
     * it, and the copy constructor shares the source's map.
     */
    private void putAnswerValue(String key, String value) {
        this.answerValues.put(key, value);
    }

    /**
     * Returns the list of option keys whose type is not TEXT, or null when parseQuestion's option
     * switch did not reach case 1.
     */
    public ArrayList<String> isHasAnswerImage() {
        return hasAnswerImage;
    }

    public void setHasAnswerImage(ArrayList<String> hasAnswerImage) {
        this.hasAnswerImage = hasAnswerImage;
    }

    /**
     * Returns JSON text, which the caller must parse again to use as an array.
     */
    public String getQuestionArray() {
        return questionArray;
    }

    public void setQuestionArray(String questionArray) {
        this.questionArray = questionArray;
    }

    public TagData getQuestionDescription() {
        return questionDescription;
    }

    public void setQuestionDescription(TagData questionDescription) {
        this.questionDescription = questionDescription;
    }

    public TagData getBioMetricData() {
        return bioMetricData;
    }

    public void setBioMetricData(TagData bioMetricData) {
        this.bioMetricData = bioMetricData;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public boolean isShowAllGood() {
        return showAllGood;
    }

    public void setShowAllGood(boolean showAllGood) {
        this.showAllGood = showAllGood;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order and width of these writes form the format that the Parcel constructor reads back.
     * A field added, removed or moved on one side must be changed the same way on the other, or
     * every later read is misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.numOptions);
        dest.writeInt(this.numStatements);
        dest.writeParcelable(this.optionA, flags);
        dest.writeParcelable(this.optionB, flags);
        dest.writeParcelable(this.optionC, flags);
        dest.writeParcelable(this.optionD, flags);
        dest.writeParcelable(this.optionE, flags);
        dest.writeParcelable(this.optionF, flags);
        dest.writeParcelable(this.optionG, flags);
        dest.writeParcelable(this.optionH, flags);
        dest.writeParcelable(this.optionI, flags);
        dest.writeString(this.statementA);
        dest.writeString(this.statementB);
        dest.writeString(this.statementC);
        dest.writeString(this.statementD);
        dest.writeString(this.statementE);
        // writeTypedList writes a length of -1 for a null list, so a null passage comes back null
        // from createTypedArrayList.
        dest.writeTypedList(this.passage);
        dest.writeInt(this.sid);
        dest.writeString(this.questionCode);
        dest.writeString(this.directions);
        dest.writeTypedList(this.questionStatement);
        dest.writeInt(this.questionType);
        dest.writeString(this.modifyDate);
        dest.writeString(this.categoryName);
        dest.writeString(this.subCategoryName);
        dest.writeString(this.subCategoryId);
        // Written with Java serialization rather than as a Parcel map, so the value read back is
        // cast to MyLinkedHashMap.
        dest.writeSerializable(this.answerValues);
        dest.writeInt(this.questionNumber);
        dest.writeStringList(this.programmingLang);
        dest.writeStringList(this.questionLang);
        dest.writeStringList(this.hasAnswerImage);
        dest.writeInt(this.languageId);
        dest.writeParcelable(this.bioMetricData, flags);
        // showAllGood is one byte, while isPhotoRequired two lines down is a full int; each must
        // be read back with the same method.
        dest.writeByte(this.showAllGood ? (byte) 1 : (byte) 0);
        dest.writeInt(this.questionId);
        dest.writeInt(this.backgroundId);
        dest.writeInt(this.isPhotoRequired ? 1 : 0);
        dest.writeInt(this.questionDownloadStatus);
        dest.writeString(this.answerResponse);
        dest.writeParcelable(this.questionDescription, flags);
        dest.writeString(this.questionArray);
    }

    /**
     * Reads the fields in exactly writeToParcel's order. It is protected so that types extending
     * Question can call it.
     */
    protected Question(Parcel in) {
        this.numOptions = in.readInt();
        this.numStatements = in.readInt();
        this.optionA = in.readParcelable(TagData.class.getClassLoader());
        this.optionB = in.readParcelable(TagData.class.getClassLoader());
        this.optionC = in.readParcelable(TagData.class.getClassLoader());
        this.optionD = in.readParcelable(TagData.class.getClassLoader());
        this.optionE = in.readParcelable(TagData.class.getClassLoader());
        this.optionF = in.readParcelable(TagData.class.getClassLoader());
        this.optionG = in.readParcelable(TagData.class.getClassLoader());
        this.optionH = in.readParcelable(TagData.class.getClassLoader());
        this.optionI = in.readParcelable(TagData.class.getClassLoader());
        this.statementA = in.readString();
        this.statementB = in.readString();
        this.statementC = in.readString();
        this.statementD = in.readString();
        this.statementE = in.readString();
        this.passage = in.createTypedArrayList(TagData.CREATOR);
        this.sid = in.readInt();
        this.questionCode = in.readString();
        this.directions = in.readString();
        this.questionStatement = in.createTypedArrayList(TagData.CREATOR);
        this.questionType = in.readInt();
        this.modifyDate = in.readString();
        this.categoryName = in.readString();
        this.subCategoryName = in.readString();
        this.subCategoryId = in.readString();
        // Unchecked cast; it succeeds only when the serialized value was a MyLinkedHashMap or
        // null.
        this.answerValues = (MyLinkedHashMap<String, String>) in.readSerializable();
        this.questionNumber = in.readInt();
        this.programmingLang = in.createStringArrayList();
        this.questionLang = in.createStringArrayList();
        this.hasAnswerImage = in.createStringArrayList();
        this.languageId = in.readInt();
        this.bioMetricData = in.readParcelable(TagData.class.getClassLoader());
        // Any nonzero byte reads back as true.
        this.showAllGood = in.readByte() != 0;
        this.questionId = in.readInt();
        this.backgroundId = in.readInt();
        // Only the value 1 reads back as true, which matches the 1 or 0 that writeToParcel writes.
        this.isPhotoRequired = in.readInt() == 1;
        this.questionDownloadStatus = in.readInt();
        this.answerResponse = in.readString();
        this.questionDescription = in.readParcelable(TagData.class.getClassLoader());
        this.questionArray = in.readString();
    }

    /**
     * Required by Parcelable; it builds a plain Question through the Parcel constructor.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public boolean isPhotoRequired() {
        return isPhotoRequired;
    }

    public void setPhotoRequired(boolean photoRequired) {
        isPhotoRequired = photoRequired;
    }

    public int getQuestionDownloadStatus() {
        return questionDownloadStatus;
    }

    public void setQuestionDownloadStatus(int questionDownloadStatus) {
        this.questionDownloadStatus = questionDownloadStatus;
    }

    public String getAnswerResponse() {
        return answerResponse;
    }

    public void setAnswerResponse(String answerResponse) {
        this.answerResponse = answerResponse;
    }
}
