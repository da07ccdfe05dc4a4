/*
 * Holds one quiz question built by DatabaseAccessor.getMcqData; the fields are set once in the
 * constructor and only read through the getters.
 */
package com.zalnotor.db;

/**
 * One quiz question: the entry it comes from, its question and answer, three wrong answers of the
 * same kind as the answer, and whether the entry is in the study plan.
 */
public class McqData {

	/**
	 * Entry serial as text, the key the study plan methods take.
	 */
	private String serial;
	private String question;
	private String answer;
	private String wrongAnswer1;
	private String wrongAnswer2;
	private String wrongAnswer3;
	/**
	 * Captured when the question is built; it does not track later study plan changes.
	 */
	private boolean isInStudyPlan;

	public McqData(String serial, String question, String answer, String wrongAnswer1,
			String wrongAnswer2, String wrongAnswer3, boolean isInStudyPlan) {
		this.serial = serial;
		this.question = question;
		this.answer = answer;
		this.wrongAnswer1 = wrongAnswer1;
		this.wrongAnswer2 = wrongAnswer2;
		this.wrongAnswer3 = wrongAnswer3;
		this.isInStudyPlan = isInStudyPlan;
	}

	public String getSerial() {
		return serial;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getWrongAnswer1() {
		return wrongAnswer1;
	}

	public String getWrongAnswer2() {
		return wrongAnswer2;
	}

	public String getWrongAnswer3() {
		return wrongAnswer3;
	}

	public boolean isInStudyPlan() {
		return isInStudyPlan;
	}
}
