package com.norrolio.testamcatlib.model;

/**
 * One row of the score screen: a module's name, score and percentile, as the test/end reply's
 * modulesResult.moduleWiseData gives them.
 */
public class ResultData {

    public String moduleName;
    public String score;
    public String percentile;

    public ResultData(String moduleName, String score, String percentile) {
        this.moduleName = moduleName;
        this.score = score;
        this.percentile = percentile;
    }
}
