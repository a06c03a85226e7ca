package lib.feedback.survey.ui;

/**
 * How far a survey dialog is opened: its first, partial or second (fuller) height.
 */
public enum ActivityStage {
    PRIMARY,
    PARTIAL,
    SECONDARY
}
