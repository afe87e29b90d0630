package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.os.Bundle;

import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;

/**
 * Free speech question (type 159): recorded as the spoken answer questions are. It also gets the
 * module, whose minimum speaking time holds the submit button back (see setRecorderActive).
 */
public class SvarCBTFreeSpeech extends SvarCBTFragment {

    public SvarCBTFreeSpeech() {
    }

    public static Fragment newInstance(Question question, ModuleInfo moduleInfo) {
        Fragment fragment = new SvarCBTFreeSpeech();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_QUESTION_MODEL", question);
        args.putParcelable("EXTRA_BUNDLE_MODULE_INFO", moduleInfo);
        fragment.setArguments(args);
        return fragment;
    }
}
