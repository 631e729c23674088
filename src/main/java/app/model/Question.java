/*
 * Holds one quiz question: its text, an image string, three option strings, the correct answer, an
 * explanation and the answer the player picked, along with a numeric id and type. It is a plain
 * getter and setter container with no checks, so any field stays null or zero until it is set.
 */
package app.model;

public class Question {

	//private variables
	private int _id;
	
	private String _question;

	/**
	 * Only the number is stored; no meaning for its values is defined in this class.
	 */
	private int _questiontype;

	private String _questImage;
	
	private String _answer;

	/**
	 * Kept apart from _answer, so storing the player's pick never overwrites the correct answer.
	 */
	private String _selectedanswer;

	private String _answerdesc;

	/**
	 * Only three option fields exist; the correct answer is held in _answer.
	 */
	private String _optionone;

	private String _optiontwo;

	private String _optionthree;

	public String getAnswer() {
		return _answer;
	}

	public String getAnswerDesc() {
		return _answerdesc;
	}

	public int getId() {
		return _id;
	}

	public String getOptionOne() {
		return _optionone;
	}

	public String getOptionThree() {
		return _optionthree;
	}

	public String getOptionTwo() {
		return _optiontwo;
	}

	public String getQuestImage() {
		return _questImage;
	}

	public String getQuestion() {
		return _question;
	}

	public int getQuestiontype() {
		return _questiontype;
	}

	public String getSelectedAnswer() {
		return _selectedanswer;
	}

	public void setAnswer(String _answer) {
		this._answer = _answer;
	}

	public void setAnswerDesc(String _answerdesc) {
		this._answerdesc = _answerdesc;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public void setOptionOne(String _optionone) {
		this._optionone = _optionone;
	}

	public void setOptionThree(String _optionthree) {
		this._optionthree = _optionthree;
	}

	public void setOptionTwo(String _optiontwo) {
		this._optiontwo = _optiontwo;
	}

	public void setQuestImage(String _questImage) {
		this._questImage = _questImage;
	}

	public void setQuestion(String _question) {
		this._question = _question;
	}

	public void setQuestiontype(int _questiontype) {
		this._questiontype = _questiontype;
	}

	public void setSelectedAnswer(String _selectedanswer) {
		this._selectedanswer = _selectedanswer;
	}
}
