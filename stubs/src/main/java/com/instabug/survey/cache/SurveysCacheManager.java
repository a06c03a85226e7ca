// Stand-in for the Instabug SDK (not served here): its survey cache, kept in memory by survey id.
package com.instabug.survey.cache;

import com.instabug.survey.models.Survey;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SurveysCacheManager {
    private static final Map<Long, Survey> SURVEYS = new LinkedHashMap<>();

    private SurveysCacheManager() {
    }

    public static synchronized void insertSurvey(Survey survey) {
        SURVEYS.put(survey.getId(), survey);
    }

    /** The cached survey with this id, or null. */
    public static synchronized Survey getSurveyById(long id) {
        return SURVEYS.get(id);
    }

    public static synchronized void clear() {
        SURVEYS.clear();
    }
}
