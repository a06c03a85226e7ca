package app.sdk.survey;

import org.json.JSONArray;

/**
 * Takes a survey's answers for sending.
 */
public interface SurveySubmitter {
    void submit(JSONArray answers);
}
