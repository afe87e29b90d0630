/*
 * Holds one security question: its id, its text in several languages keyed by lower-case locale,
 * and the user's answer. parseSecurityQuestionListApi builds a list from a JSON object whose names
 * are question ids. getRegisterFormData flattens such a list into one string for a chosen locale,
 * and the Parcelable members carry an instance through an Android Parcel.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.LocaleMapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SecurityQuestion implements Parcelable {
	@Required
	private String questionId;

	/*
	 * question text keyed by lower-case locale
	 */
	HashMap<String, String> securityQuestionText;

	private String answer;

	public SecurityQuestion() {

	}

	/**
	 * Copies the given map into a new one, so later changes to questionList do not affect this
	 * question.
	 */
	public SecurityQuestion(String id, HashMap<String, String> questionList) {
		this.questionId = id;
		securityQuestionText = new HashMap<String, String>();
		securityQuestionText.putAll(questionList);
	}

	/**
	 * Each name of registrationDetailObj is a question id; its value is read as a string and
	 * parsed again as an object mapping language to text, with languages lower-cased. Returns null
	 * for a null object or when names() gives null. A JSONException stops parsing and returns the
	 * questions read so far.
	 */
	public static ArrayList<SecurityQuestion> parseSecurityQuestionListApi(CustomJsonObject registrationDetailObj) throws CriticalValueInvalidException {
		ArrayList<SecurityQuestion> list = null;
		if (registrationDetailObj != null) {
			JSONArray mainJsonArray = registrationDetailObj.names();
			if (mainJsonArray != null) {
				try {
					list = new ArrayList<SecurityQuestion>();
					String id = null;
					SecurityQuestion securityQuestion = null;
					HashMap<String, String> listOfQuestions = null;
					for (int index = 0; index < mainJsonArray.length(); index++) {
						listOfQuestions = new HashMap<String, String>();
						id = (String) mainJsonArray.get(index);
						String tempStr = registrationDetailObj.getString(id);

						CustomJsonObject questionObj = new CustomJsonObject(tempStr);
						JSONArray questionJsonArray = questionObj.names();
						for (int j = 0; j < questionJsonArray.length(); j++) {
							String language = (String) questionJsonArray.get(j);
							String question = questionObj.getString(language);
							listOfQuestions.put(language.toLowerCase(), question);
						}
						securityQuestion = new SecurityQuestion(id, listOfQuestions);
						AMLog.d("parsed: " + securityQuestion);
						// Runs before the question is added; an exception from checkRequired
						// leaves the method, and the partly built list is not returned.
						BaseModel.checkRequired(securityQuestion);
						list.add(securityQuestion);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Joins id|text pairs with ", ", so ids 1 and 2 give "1|text1, 2|text2"; the text part is null
	 * where the locale has no entry. Returns null for a null or empty list.
	 */
	public static String getRegisterFormData(ArrayList<SecurityQuestion> securiyQuestionList, String locale) {
		if (securiyQuestionList != null && securiyQuestionList.size() > 0) {
			StringBuilder sb = new StringBuilder();

			SecurityQuestion securityQuestion;
			for (int i = 0; i < securiyQuestionList.size(); i++) {
				securityQuestion = securiyQuestionList.get(i);
				if (i != 0) {
					sb.append(", ");
				}
				sb.append(securityQuestion.getQuestionId());
				sb.append("|");
				sb.append(securityQuestion.getSecurityQuestionText(locale));

			}
			AMLog.d("security form String is" + sb.toString());
			return sb.toString();
		} else {
			return null;
		}
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getSecurityQuestionText(String locale) {
		// The locale is upper-cased for LocaleMapper.handleDefaultCase and the result is
		// lower-cased to match the keys stored during parsing; a null locale throws
		// NullPointerException.
		String key = locale.toUpperCase();
		key = LocaleMapper.handleDefaultCase(key).toLowerCase();
		return securityQuestionText.get(key);
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return super.toString() + " String is : id : " + questionId + " question: " + securityQuestionText + " answer: " + answer;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the Parcel constructor, which reads the id, the map and
		// the answer in the same sequence.
		dest.writeString(questionId);
		dest.writeSerializable(securityQuestionText);
		dest.writeString(answer);

	}

	protected SecurityQuestion(Parcel in) {
		questionId = in.readString();
		securityQuestionText = (HashMap<String, String>) in.readSerializable();
		answer = in.readString();
	}

	public static final Creator<SecurityQuestion> CREATOR = new Creator<SecurityQuestion>() {
		@Override
		public SecurityQuestion createFromParcel(Parcel in) {
			return new SecurityQuestion(in);
		}

		@Override
		public SecurityQuestion[] newArray(int size) {
			return new SecurityQuestion[size];
		}
	};

}
