/*
 * Turns a list of survey questions into a JSON array, one object per question, in list order. Each
 * object holds the title, type, options and answer. An empty list gives an empty array.
 */
package app.sdk.survey.questions;

import lib.feedback.survey.model.SurveyQuestion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Writes survey questions and their answers as JSON for submission.
 */
public final class QuestionJsonMapper {
    /**
     * Only the static method is used, so no instance is ever made.
     */
    private QuestionJsonMapper() {
    }

    public static JSONArray toJson(List<SurveyQuestion> questions) throws JSONException {
        JSONArray array = new JSONArray();
        for (SurveyQuestion question : questions) {
            // A null answer is written as JSONObject.NULL because put with a plain null removes
            // the key, and the object would then have no "answer" at all.
            array.put(new JSONObject()
                .put("title", question.getTitle())
                .put("type", question.getQuestionType())
                .put("options", new JSONArray(question.getOptions()))
                .put("answer", question.getAnswer() == null ? JSONObject.NULL : question.getAnswer()));
        }
        return array;
    }
}
