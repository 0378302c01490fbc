package com.belsazo.sdk.base;

/**
 * Profile of the signed-in user (id 0 = nobody signed in): name, e-mail, avatar url, gender
 * (BelsazoConstant.GENDER_MALE / GENDER_FEMALE), age, height and weight in the unit of type
 * (BelsazoConstant.UNIT_TYPE_CHINESE = cm/kg, UNIT_TYPE_ENGLISH = in/lb) and the favorite list.
 * Held by MyConfig; filled from the login reply and from PersonInfoActivity.
 */
public class PersonInfo {

	/**
	 * Used only by setDefaultData. clear() sets the age to 0, not to this value.
	 */
	private static final int DEFAULT_AGE = 25;

	private int id;
	private String name;
	private String email;
	private String avatar;
	private int gender;
	private int age;
	private double height;
	private double weight;
	private int type;
	private Favorite favorite;

	public PersonInfo() {
		// favorite comes from Favorite.getInstance(), and clear() empties it. So making a
		// PersonInfo also empties whatever list that call returns.
		favorite = Favorite.getInstance();
		clear();
	}

	/**
	 * Forgets the user: id 0, empty texts, zero body data and an empty favorite list.
	 */
	public void clear() {
		id = 0;
		name = "";
		email = "";
		avatar = "";
		gender = 0;
		age = 0;
		height = 0;
		weight = 0;
		type = 0;
		if (favorite != null) {
			favorite.clear();
		}
	}

	/**
	 * Fills the body data with defaults for a male user: Chinese uses cm/kg, every other language
	 * in/lb. The id, name, e-mail and avatar are left as they are.
	 */
	public void setDefaultData(String sLanguage) {
		// A null language, or any language not starting with "zh", gets in/lb. For example "zh"
		// gives cm/kg, while "en" and "fr" give in/lb.
		boolean bEnglishUnit = !(sLanguage != null && sLanguage.startsWith("zh"));
		BelsazoUtil util = BelsazoUtil.getInstance();

		gender = BelsazoConstant.GENDER_MALE;
		age = DEFAULT_AGE;
		type = bEnglishUnit ? BelsazoConstant.UNIT_TYPE_ENGLISH : BelsazoConstant.UNIT_TYPE_CHINESE;
		height = util.getDefaultHeight(bEnglishUnit, false);
		weight = util.getDefaultWeight(bEnglishUnit, false);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Favorite getFavorite() {
		return favorite;
	}

	/**
	 * The number of musics in the favorite list.
	 */
	public int getCollectCount() {
		return favorite == null ? 0 : favorite.getCount();
	}
}
