package com.norrolio.testamcatlib.model;

import android.content.Context;

import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Holds the image assets of one question that still have to be downloaded. One QuestionAssetObject for One Question.
 */
public class QuestionAssetObject {

    public static final int OPTION_A = 0;
    public static final int OPTION_B = 1;
    public static final int OPTION_C = 2;
    public static final int OPTION_D = 3;
    public static final int OPTION_E = 4;
    public static final int OPTION_F = 5;
    public static final int OPTION_G = 6;
    public static final int OPTION_H = 7;
    public static final int OPTION_I = 8;
    public static final int STATEMENT = 10;
    public static final int PASSAGE = 20; //start position for passage.

    /**
     * Next free keys for statement and passage images; each add uses the current value and then
     * increments it, so the third statement image gets key 12.
     */
    private int sid;
    private int statementPosition;
    private int passagePosition;

    /**
     * One asset entry: the URL or data given to addData, plus the path and flags set later while
     * downloading it. As an inner class, each entry is tied to the QuestionAssetObject that
     * created it.
     */
    public class DataObject {
        String url;
        String downloadedFilePath;
        private boolean failed;
        private boolean retried;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDownloadedFilePath() {
            return downloadedFilePath;
        }

        public void setDownloadedFilePath(String downloadedFilePath) {
            this.downloadedFilePath = downloadedFilePath;
        }

        public void setRetried(boolean retried) {
            this.retried = retried;
        }

        public boolean isRetried() {
            return retried;
        }

        /**
         * Marking an entry failed also marks the whole question failed, but clearing it leaves the
         * question flag as it is. After one failed entry, isDownloadFailed stays true until
         * setDownloadFailed(false) is called.
         */
        public void setFailed(boolean failed) {
            if (failed)
                QuestionAssetObject.this.setDownloadFailed(true);
            this.failed = failed;
        }

        public boolean isFailed() {
            return failed;
        }
    }

    private boolean isDownloadFailed;

    /**
     * Returns the live map itself, so changes made through it reach this object.
     */
    public HashMap<Integer, DataObject> getDataMap() {
        return dataMap;
    }

    private HashMap<Integer, DataObject> dataMap = new HashMap<Integer, DataObject>();


    /**
     * Stores a fresh entry under pos; adding to a pos already present replaces the earlier entry
     * along with its download state.
     */
    public void addData(int pos, String dataUrlOrData) {
        DataObject object = new DataObject();
        object.setUrl(dataUrlOrData);
        dataMap.put(pos, object);
    }


    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {

        this.sid = sid;
    }

    /**
     * Both counters start at the base of their range, so the first statement image is keyed 10 and
     * the first passage image 20.
     */
    public QuestionAssetObject(int sid) {
        this.sid = sid;
        statementPosition = STATEMENT;
        passagePosition = PASSAGE;
    }

    public void addStatement(String dataUrlOrData) {
        addData(statementPosition, dataUrlOrData);
        statementPosition++;
    }

    public void addPassage(String dataUrlOrData) {
        addData(passagePosition, dataUrlOrData);
        passagePosition++;
    }

    /**
     * Returns the downloaded file path for particular position.
     *
     * @param pos position key of the asset
     * @return downloaded file path of the asset
     */
    public String getDataFilePath(int pos) {
        // pos must have been added earlier; for an unknown key get returns null and this call
        // throws NullPointerException.
        return dataMap.get(pos).getDownloadedFilePath();
    }


    public boolean isDownloadFailed() {
        return isDownloadFailed;
    }

    public void setDownloadFailed(boolean isDownloadFailed) {
        this.isDownloadFailed = isDownloadFailed;
    }


    /**
     * get  deque Queue of questions with assets to be downloaded which are not already downloaded and saved in database.
     *
     * @param questions list from which some are downloaded
     * @return deque of questions with assets to be downloaded
     */
    public static Deque<QuestionAssetObject> getQuestionsWithAssets(Context context, ArrayList<Question> questions) {
        // Questions go into the deque in the list's order; a question whose images all have saved
        // paths is not enqueued.
        Deque<QuestionAssetObject> assetObjects = new LinkedList<QuestionAssetObject>();
        for (Question q : questions) {
            boolean isDownloadable = false;
            QuestionAssetObject assetObject = new QuestionAssetObject(q.getSid());
            // An option is queued only when it is an IMAGE tag whose saved path is null or empty,
            // so images already stored are skipped. Its data value is kept as the URL under the
            // option's fixed key.
            if (q.getOptionA() != null && "IMAGE".equals(q.getOptionA().getType()) && Utility.isNullOrEmpty(q.getOptionA().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_A, q.getOptionA().getData());
            }
            if (q.getOptionB() != null && "IMAGE".equals(q.getOptionB().getType()) && Utility.isNullOrEmpty(q.getOptionB().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_B, q.getOptionB().getData());
            }
            if (q.getOptionC() != null && "IMAGE".equals(q.getOptionC().getType()) && Utility.isNullOrEmpty(q.getOptionC().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_C, q.getOptionC().getData());
            }
            if (q.getOptionD() != null && "IMAGE".equals(q.getOptionD().getType()) && Utility.isNullOrEmpty(q.getOptionD().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_D, q.getOptionD().getData());
            }
            if (q.getOptionE() != null && "IMAGE".equals(q.getOptionE().getType()) && Utility.isNullOrEmpty(q.getOptionE().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_E, q.getOptionE().getData());
            }
            if (q.getOptionF() != null && "IMAGE".equals(q.getOptionF().getType()) && Utility.isNullOrEmpty(q.getOptionF().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_F, q.getOptionF().getData());
            }
            if (q.getOptionG() != null && "IMAGE".equals(q.getOptionG().getType()) && Utility.isNullOrEmpty(q.getOptionG().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_G, q.getOptionG().getData());
            }
            if (q.getOptionH() != null && "IMAGE".equals(q.getOptionH().getType()) && Utility.isNullOrEmpty(q.getOptionH().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_H, q.getOptionH().getData());
            }
            if (q.getOptionI() != null && "IMAGE".equals(q.getOptionI().getType()) && Utility.isNullOrEmpty(q.getOptionI().getImageSavedPath())) {
                isDownloadable = true;
                assetObject.addData(OPTION_I, q.getOptionI().getData());
            }
            // Statement images get consecutive keys from 10, in the order they appear among the
            // qualifying tags; text tags and already-saved images use no key.
            if (q.getQuestionStatement() != null) {
                for (TagData tagData : q.getQuestionStatement()) {
                    if ("IMAGE".equals(tagData.getType()) && Utility.isNullOrEmpty(tagData.getImageSavedPath())) {
                        isDownloadable = true;
                        assetObject.addStatement(tagData.getData());
                    }
                }
            }
            if (q.getPassage() != null) {
                for (TagData tagData : q.getPassage()) {
                    if ("IMAGE".equals(tagData.getType()) && Utility.isNullOrEmpty(tagData.getImageSavedPath())) {
                        isDownloadable = true;
                        assetObject.addPassage(tagData.getData());
                    }
                }
            }
            // When there is nothing left to fetch, the question is not enqueued; instead its sid
            // gets download status 2 through McqQuestionDBHelper.
            if (isDownloadable)
                assetObjects.add(assetObject);
            else
                McqQuestionDBHelper.updateDownLoadStatus(context, q.getSid(), 2);
        }
        return assetObjects;
    }

    /**
     * get  a question with assets to be downloaded which are not already downloaded and saved in database.
     *
     * @param question a question to be downloaded
     * @return question with assets to be downloaded, or null if nothing is left to download
     */
    public static QuestionAssetObject getQuestionWithAssets(Context context, Question question) {
        // Uses the same selection as getQuestionsWithAssets, applied to a single question.
        boolean isDownloadable = false;
        QuestionAssetObject assetObject = new QuestionAssetObject(question.getSid());
        if (question.getOptionA() != null && "IMAGE".equals(question.getOptionA().getType()) && Utility.isNullOrEmpty(question.getOptionA().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_A, question.getOptionA().getData());
        }
        if (question.getOptionB() != null && "IMAGE".equals(question.getOptionB().getType()) && Utility.isNullOrEmpty(question.getOptionB().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_B, question.getOptionB().getData());
        }
        if (question.getOptionC() != null && "IMAGE".equals(question.getOptionC().getType()) && Utility.isNullOrEmpty(question.getOptionC().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_C, question.getOptionC().getData());
        }
        if (question.getOptionD() != null && "IMAGE".equals(question.getOptionD().getType()) && Utility.isNullOrEmpty(question.getOptionD().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_D, question.getOptionD().getData());
        }
        if (question.getOptionE() != null && "IMAGE".equals(question.getOptionE().getType()) && Utility.isNullOrEmpty(question.getOptionE().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_E, question.getOptionE().getData());
        }
        if (question.getOptionF() != null && "IMAGE".equals(question.getOptionF().getType()) && Utility.isNullOrEmpty(question.getOptionF().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_F, question.getOptionF().getData());
        }
        if (question.getOptionG() != null && "IMAGE".equals(question.getOptionG().getType()) && Utility.isNullOrEmpty(question.getOptionG().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_G, question.getOptionG().getData());
        }
        if (question.getOptionH() != null && "IMAGE".equals(question.getOptionH().getType()) && Utility.isNullOrEmpty(question.getOptionH().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_H, question.getOptionH().getData());
        }
        if (question.getOptionI() != null && "IMAGE".equals(question.getOptionI().getType()) && Utility.isNullOrEmpty(question.getOptionI().getImageSavedPath())) {
            isDownloadable = true;
            assetObject.addData(OPTION_I, question.getOptionI().getData());
        }
        if (question.getQuestionStatement() != null) {
            for (TagData tagData : question.getQuestionStatement()) {
                if ("IMAGE".equals(tagData.getType()) && Utility.isNullOrEmpty(tagData.getImageSavedPath())) {
                    isDownloadable = true;
                    assetObject.addStatement(tagData.getData());
                }
            }
        }
        if (question.getPassage() != null) {
            for (TagData tagData : question.getPassage()) {
                if ("IMAGE".equals(tagData.getType()) && Utility.isNullOrEmpty(tagData.getImageSavedPath())) {
                    isDownloadable = true;
                    assetObject.addPassage(tagData.getData());
                }
            }
        }
        // Returns null rather than an empty object when no image lacks a saved path, after
        // recording status 2 for the sid.
        if (isDownloadable) {
            return assetObject;
        } else
            McqQuestionDBHelper.updateDownLoadStatus(context, question.getSid(), 2);
        return null;


    }


    /**
     * Writes the downloaded paths from assetObject onto the question's IMAGE tags in place and
     * returns the same question. Every IMAGE option is looked up, including ones that already had
     * a saved path, so assetObject must hold a key for each of them.
     */
    public static Question getUpdatedQuestion(Question q, QuestionAssetObject assetObject) {
        if (q.getOptionA() != null && "IMAGE".equals(q.getOptionA().getType())) {
            TagData tagData = q.getOptionA();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_A));
            q.setOptionA(tagData);
        }
        if (q.getOptionB() != null && "IMAGE".equals(q.getOptionB().getType())) {
            TagData tagData = q.getOptionB();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_B));
            q.setOptionB(tagData);
        }
        if (q.getOptionC() != null && "IMAGE".equals(q.getOptionC().getType())) {
            TagData tagData = q.getOptionC();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_C));
            q.setOptionC(tagData);
        }
        if (q.getOptionD() != null && "IMAGE".equals(q.getOptionD().getType())) {
            TagData tagData = q.getOptionD();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_D));
            q.setOptionD(tagData);
        }
        if (q.getOptionE() != null && "IMAGE".equals(q.getOptionE().getType())) {
            TagData tagData = q.getOptionE();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_E));
            q.setOptionE(tagData);
        }
        if (q.getOptionF() != null && "IMAGE".equals(q.getOptionF().getType())) {
            TagData tagData = q.getOptionF();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_F));
            q.setOptionF(tagData);
        }
        if (q.getOptionG() != null && "IMAGE".equals(q.getOptionG().getType())) {
            TagData tagData = q.getOptionG();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_G));
            q.setOptionG(tagData);
        }
        if (q.getOptionH() != null && "IMAGE".equals(q.getOptionH().getType())) {
            TagData tagData = q.getOptionH();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_H));
            q.setOptionH(tagData);
        }
        if (q.getOptionI() != null && "IMAGE".equals(q.getOptionI().getType())) {
            TagData tagData = q.getOptionI();
            tagData.setImageSavedPath(assetObject.getDataFilePath(OPTION_I));
            q.setOptionI(tagData);
        }

        // The counter advances only on IMAGE tags, mirroring addStatement. For a statement of
        // text, image, text, image, the two images read keys 10 and 11, so the keys line up only
        // if every IMAGE tag in the statement was queued.
        if (q.getQuestionStatement() != null) {
            int i = STATEMENT;
            // Tags are copied into a new list in their original order, text tags unchanged, and
            // that list replaces the statement.
            ArrayList<TagData> statement = new ArrayList<TagData>();
            for (TagData tagData : q.getQuestionStatement()) {
                if ("IMAGE".equals(tagData.getType())) {
                    tagData.setImageSavedPath(assetObject.getDataFilePath(i));
                    i++;
                }
                statement.add(tagData);
            }
            q.setQuestionStatement(statement);
        }

        // Passage images are matched the same way, reading keys from 20 upward.
        if (q.getPassage() != null) {
            int i = PASSAGE;
            ArrayList<TagData> passage = new ArrayList<TagData>();
            for (TagData tagData : q.getPassage()) {
                if ("IMAGE".equals(tagData.getType())) {
                    tagData.setImageSavedPath(assetObject.getDataFilePath(i));
                    i++;
                }
                passage.add(tagData);
            }
            q.setPassage(passage);
        }

        return q;
    }
}
