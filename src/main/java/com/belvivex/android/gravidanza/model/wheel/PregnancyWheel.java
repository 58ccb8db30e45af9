/*
 * Keeps a single current pregnancy and its children in static fields, so every instance and every
 * static method shares one cache; the fields load lazily from the DAOs and reset() empties them.
 * From the pregnancy's reference timestamp (getDumRet) and its birth date, the class derives
 * elapsed seconds, days, week numbers and month numbers. Those values then pick the drawable ids
 * for the month wheel and the child icon. Some setters only change fields on the cached Pregnancy,
 * while others save at once. saveChildren rewrites the stored children rows from the cached list.
 */
package com.belvivex.android.gravidanza.model.wheel;

import android.util.Log;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyChildrenDao;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyDao;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PregnancyWheel {

	public static final int CLASSIC_METHOD = 0;
	public static final int REDATING_METHOD = 1;
	/**
	 * Shared by all instances; null makes the next getCurrentPregnancy call load it again.
	 */
	private static Pregnancy pregnancy;
	/**
	 * A null or empty list makes the next getChildren call query the database again.
	 */
	private static List<PregnancyChildren> children;

	/**
	 * The list is cleared before the reference is dropped, so any caller still holding the list
	 * returned by getChildren also sees it empty.
	 */
	public static void reset() {
		try {
			pregnancy = null;
			if (children != null) {
				children.clear();
			}
			children = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Joins the non-empty names with ", ", skipping placeholder children that getChildren adds
	 * without a name; for example, the names "Anna", "" and "Luca" give "Anna, Luca".
	 */
	public static String getCumulateNames() {

		PregnancyWheel pw = new PregnancyWheel();
		String result = "";
		if (pw.getChildren() != null) {
			for (PregnancyChildren p : pw.getChildren()) {
				if (p.getName() != null && p.getName().length() > 0) {
					result += ((result.length() > 0) ? ", " + p.getName() : p
							.getName());

				}
			}
		}
		return result;
	}
	/**
	 * After each child, if the text has reached the limit and more children follow, ",..." is
	 * appended, but the loop keeps adding names. For example, with a limit of 15, "Alessandra" and
	 * "Giovanni" give "Alessandra, Giovanni,..." and a third child "Maria" is still added after
	 * it.
	 */
	public static String getCumulateNames(boolean trunced) {

		PregnancyWheel pw = new PregnancyWheel();
		String result = "";
		if (pw.getChildren() == null) {
			return "";
		}
		// With trunced false the limit is Integer.MAX_VALUE, so the marker is never appended.
		Integer maxStringLenght = Integer.MAX_VALUE;
		if (trunced) {
			maxStringLenght = 15;
		}
		for (int i = 0; i < pw.getChildren().size(); i++) {
			if (pw.getChildren().get(i).getName() != null
					&& pw.getChildren().get(i).getName().length() > 0) {
				result += ((result.length() > 0) ? ", "
						+ pw.getChildren().get(i).getName() : pw.getChildren()
						.get(i).getName());

			}
			if (result.length() >= maxStringLenght
					&& i < pw.getChildren().size() - 1) {
				result = result + ",...";
			}
		}
		return result;
	}
	/**
	 * Works like the boolean overload but with a limit set by the caller; a limit of zero or less
	 * appends ",..." after every child except the last.
	 */
	public static String getCumulateNames(int maxStringLenght) {

		PregnancyWheel pw = new PregnancyWheel();
		String result = "";
		if (pw.getChildren() == null) {
			return "";
		}
		for (int i = 0; i < pw.getChildren().size(); i++) {
			if (pw.getChildren().get(i).getName() != null
					&& pw.getChildren().get(i).getName().length() > 0) {
				result += ((result.length() > 0) ? ", "
						+ pw.getChildren().get(i).getName() : pw.getChildren()
						.get(i).getName());

			}
			if (result.length() >= maxStringLenght
					&& i < pw.getChildren().size() - 1) {
				result = result + ",...";
			}
		}
		return result;
	}

	/**
	 * Picks the first element of PregnancyDao.getAllPregnancies, or a new unsaved Pregnancy when
	 * that list is null or empty. The result stays cached until reset or a setter replaces it.
	 */
	public static Pregnancy getCurrentPregnancy() {

		if (pregnancy == null) {
			List<Pregnancy> plist = PregnancyDao.getAllPregnancies();
			if (plist != null && plist.size() >= 1) {
				pregnancy = plist.get(0);
			} else {
				pregnancy = new Pregnancy();
			}
		}
		// While getDumRet is null, every call retries PregnancyHelper.calculateExpectedBirthDate
		// and caches its result. Any exception is swallowed and the current object is kept.
		if (pregnancy != null && pregnancy.getDumRet() == null) {
			try {
				Pregnancy recalculated;
				recalculated = PregnancyHelper
						.calculateExpectedBirthDate(pregnancy);
				pregnancy = recalculated;
			} catch (Exception e) {
			}

		}
		return pregnancy;
	}

	public static void setCurrentPregnancy(Pregnancy newPregnancy) {

		pregnancy = newPregnancy;
	}

	/**
	 * Holds no state of its own; all work goes through the static fields.
	 */
	public PregnancyWheel() {

	}

	/**
	 * Replaces the shared pregnancy for every caller but leaves the cached children list as it is.
	 */
	public PregnancyWheel(Pregnancy p) {

		pregnancy = p;
	}

	/**
	 * Loads the children whose pregnancy column equals the current id when the cache is null or
	 * empty. If the query gives null, a single placeholder child is created. Either way the list
	 * is then padded but never trimmed. For example, with getChildNum 3 and one stored row, two
	 * placeholders are added.
	 */
	public static List<PregnancyChildren> getChildren() {

		if (children == null || children.size() < 1) {
			children = PregnancyChildrenDao.find(PregnancyChildren.class,
					" pregnancy = ?",
					new String[] { "" + getCurrentPregnancy().getId() });
			if (children == null) {
				children = new ArrayList<PregnancyChildren>();
				children.add(new PregnancyChildren(getCurrentPregnancy()
						.getId()));
			}
		}
		// A child count below 1 is treated as 1, so the returned list always holds at least one
		// child.
		int totChildren = 1;
		if (getCurrentPregnancy().getChildNum() >= 1) {
			totChildren = getCurrentPregnancy().getChildNum();
		}
		int missingChildren = totChildren - children.size();
		for (int i = 0; i < missingChildren; i++) {
			children.add(new PregnancyChildren(getCurrentPregnancy().getId()));
		}
		return children;
	}

	/**
	 * Reads the cache directly without loading it, so it returns null before getChildren has run
	 * or when position is out of range.
	 */
	public PregnancyChildren getChild(int position) {
		if (children != null && position > -1 && position < children.size()) {
			return children.get(position);
		}
		return null;
	}

	/**
	 * The given list becomes the cache itself, so a later padding in getChildren adds to the
	 * caller's list.
	 */
	public static void setChildren(List<PregnancyChildren> newChildren) {
		children = newChildren;
	}

	public void addChildren(PregnancyChildren pregnancyChild) {
		if (children == null) {
			children = new ArrayList<PregnancyChildren>();
		}
		children.add(pregnancyChild);
	}

	/**
	 * Sex code 0, or any code other than 1 to 3, keeps the default x icon.
	 */
	public int getChildIconId() {

		int resource = R.drawable.child_icon_x;
		int cumulateSex = getCumulate_sex();
		// sex codes: 1 male, 2 female, 3 mixed
		if (cumulateSex == 1) {
			resource = R.drawable.child_icon_m;
		} else if (cumulateSex == 2) {
			resource = R.drawable.child_icon_w;
		} else if (cumulateSex == 3) {
			resource = R.drawable.child_icon_d;
		}

		return resource;
	}

	/**
	 * Iterates the cache without loading it, so getChildren or setChildren must have filled it
	 * first, or a NullPointerException follows. Stored rows for the current id are deleted before
	 * each cached child is saved again. The returned names are joined with "," and no space,
	 * unlike getCumulateNames.
	 */
	public static String saveChildren() {

		String names = "";
		PregnancyChildrenDao.deleteAll(PregnancyChildren.class,
				"pregnancy=? ",
				new String[] { "" + getCurrentPregnancy().getId() });

		for (PregnancyChildren p : children) {
			p.setIdPregnancy(getCurrentPregnancy().getId());
			if (p.getName() != null && p.getName().length() > 0) {
				names += ((names.length() > 0) ? "," + p.getName() : p
						.getName());
			}
			p.save();
		}
		return names;

	}

	public static long getElapsedSeconds() {
		return getElapsedSeconds(DateHelper.date2TimeStamp(new Date()));
	}

	/**
	 * When a positive birth date lies before the checked time, the value is frozen at birthDate
	 * minus getDumRet. Otherwise it is the checked time minus getDumRet, and 0 when getDumRet is
	 * null. Callers pass the value to DateHelper.seconds2Days and seconds2Week.
	 */
	public static long getElapsedSeconds(Long timestampDateToCheck) {
		long difference = 0;
		// PREGNANCY ALREDY ENDED
		if (getCurrentPregnancy().getBirthDate() != null
				&& getCurrentPregnancy().getBirthDate() > 0
				&& getCurrentPregnancy().getBirthDate() < timestampDateToCheck) {
			difference = getCurrentPregnancy().getBirthDate()
					- getCurrentPregnancy().getDumRet();
		} else if (getCurrentPregnancy().getDumRet() != null) {
			difference = (timestampDateToCheck - getCurrentPregnancy()
					.getDumRet());
		}

		return difference;
	}

	/**
	 * Unlike pregnancyElapsedDays, this value comes straight from DateHelper.getDaysDifference and
	 * does not stop at the birth date.
	 */
	public static Integer getElapsedDays(Long timestampDateToCheck) {

		return DateHelper.getDaysDifference(timestampDateToCheck,
				getCurrentPregnancy().getDumRet());
	}

	public static Integer getElapsedDays() {
		return DateHelper.getDaysDifference(DateHelper.date2TimeStamp(new Date()), getCurrentPregnancy().getDumRet());
	}

	/**
	 * Index 0 holds whole weeks and index 1 the leftover days; for example, 45 total days and 6
	 * weeks from seconds2Week give {6, 3}.
	 */
	public static int[] pregnancyElapsedWeeksAndDays() {

		long pregnancyDays = getElapsedSeconds();
		int[] result = new int[] { 0, (int) DateHelper.seconds2Days(pregnancyDays) };
		result[0] = (int) DateHelper.seconds2Week(pregnancyDays);
		result[1] -= (result[0]) * 7;
		return result;
	}

	public static long pregnancyElapsedWeeks() {

		long pregnancyDays = getElapsedSeconds();
		return DateHelper.seconds2Week(pregnancyDays);
	}

	public static int pregnancyWeekNum() {

		return pregnancyWeekNum(pregnancyElapsedDays());
	}

	public static int pregnancyWeekNum(Long timestampDateToCheck) {

		return pregnancyWeekNum(pregnancyElapsedDays(timestampDateToCheck));
	}

	/**
	 * days / 7 is integer division, so Math.floor changes nothing. Days 0 to 6 give week 1 and 45
	 * days give week 7. Small negative values such as -3 also give week 1, because the division
	 * truncates toward zero.
	 */
	public static int pregnancyWeekNum(int days) {
		return (int) Math.floor(days / 7) + 1;
	}

	/**
	 * Maps elapsed days to a month number using the cumulative limits 31, 61, 92, 123, 153, 184,
	 * 214, 245 and 280, so 100 days gives month 4. Anything above 280 gives 10, and the result is
	 * never below 1.
	 */
	public static int pregnancyElapsedMonths() {

		int resultint = pregnancyElapsedDays();

		return ((resultint <= 31) ? 1 : (resultint <= 61) ? 2
				: (resultint <= 92) ? 3 : (resultint <= 123) ? 4
						: (resultint <= 153) ? 5 : (resultint <= 184) ? 6
								: (resultint <= 214) ? 7 : (resultint <= 245) ? 8
										: (resultint <= 280) ? 9 : 10);
	}

	/**
	 * Same limits as the overload without arguments, plus a step at 311, so up to 311 days gives
	 * 10 and more gives 11.
	 */
	public static int pregnancyElapsedMonths(Long timestampDateToCheck) {

		int resultint = pregnancyElapsedDays(timestampDateToCheck);

		return ((resultint <= 31) ? 1 : (resultint <= 61) ? 2
				: (resultint <= 92) ? 3 : (resultint <= 123) ? 4
						: (resultint <= 153) ? 5 : (resultint <= 184) ? 6
								: (resultint <= 214) ? 7 : (resultint <= 245) ? 8
										: (resultint <= 280) ? 9
												: (resultint <= 311) ? 10 : 11);
	}

	/**
	 * Month 1 returns getDumRet with its time of day kept. Other months start from midnight of
	 * that day plus the same day offsets used by pregnancyElapsedMonths, so month 4 is 92 days
	 * later. An unknown month gives the midnight itself, and adding DAY_OF_YEAR carries over into
	 * the next year.
	 */
	public static Long pregnancyStartingMonth(Integer month) {
		Long timestamp = getCurrentPregnancy().getDumRet();
		if (month == 1) {
			return timestamp;
		}
		Long result = null;
		Calendar cal = new GregorianCalendar();
		cal.setTime(DateHelper.timestamp2Date(timestamp));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		switch (month) {
		case 2:
			cal.add(Calendar.DAY_OF_YEAR, 31);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 3:
			cal.add(Calendar.DAY_OF_YEAR, 61);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 4:
			cal.add(Calendar.DAY_OF_YEAR, 92);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 5:
			cal.add(Calendar.DAY_OF_YEAR, 123);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 6:
			cal.add(Calendar.DAY_OF_YEAR, 153);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 7:
			cal.add(Calendar.DAY_OF_YEAR, 184);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 8:
			cal.add(Calendar.DAY_OF_YEAR, 214);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 9:
			cal.add(Calendar.DAY_OF_YEAR, 245);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 10:
			cal.add(Calendar.DAY_OF_YEAR, 280);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		case 11:
			cal.add(Calendar.DAY_OF_YEAR, 311);
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;

		default:
			result = DateHelper.date2TimeStamp(cal.getTime());
			break;
		}

		return result;
	}

	/**
	 * Unlike pregnancyStartingMonth, this sets Calendar.HOUR, the 12-hour field, so an afternoon
	 * time becomes 12:00 noon and not midnight. A month outside 1 to 11 returns null.
	 */
	public static Long getStartingMonth(int month) {
		Calendar cal = new GregorianCalendar();
		Long timestamp = getCurrentPregnancy().getDumRet();
		cal.setTime(DateHelper.timestamp2Date(timestamp));
		if (month == 1) {
			return timestamp;
		}
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		Long result = null;
		switch (month) {
		case 1:
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 2:
			cal.add(Calendar.DAY_OF_YEAR, 31);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 3:
			cal.add(Calendar.DAY_OF_YEAR, 61);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 4:
			cal.add(Calendar.DAY_OF_YEAR, 92);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 5:
			cal.add(Calendar.DAY_OF_YEAR, 123);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 6:
			cal.add(Calendar.DAY_OF_YEAR, 153);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 7:
			cal.add(Calendar.DAY_OF_YEAR, 184);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 8:
			cal.add(Calendar.DAY_OF_YEAR, 214);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 9:
			cal.add(Calendar.DAY_OF_YEAR, 245);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 10:
			cal.add(Calendar.DAY_OF_YEAR, 280);

			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;
		case 11:
			cal.add(Calendar.DAY_OF_YEAR, 311);
			result = (DateHelper.date2TimeStamp(cal.getTime()));
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * The Long is turned into an int by parsing its text. A null Long or a value outside the int
	 * range fails to parse, and the method returns 0.
	 */
	public static int pregnancyElapsedDays() {

		Long lDays = (DateHelper.seconds2Days(getElapsedSeconds()));
		Integer iDays = 0;
		try {
			iDays = Integer.parseInt("" + lDays);
		} catch (Exception e) {
		}
		return (iDays != null) ? iDays : 0;

	}

	public static int pregnancyElapsedDays(Long timestampDateToCheck) {
		Long lDays = DateHelper.seconds2Days(getElapsedSeconds(timestampDateToCheck));
		Integer iDays = 0;
		try {
			iDays = Integer.parseInt("" + lDays);
		} catch (Exception e) {
		}
		return (iDays != null) ? iDays : 0;

	}

	/**
	 * The icon set follows the child sex code: 1 gives m, 2 gives w, and anything else, including
	 * the mixed code 3, gives x. Because pregnancyElapsedMonths never returns less than 1, the 00
	 * icon appears only when that call throws. Months of 10 or more use the 10 icon.
	 */
	public int getMonthIconId() {

		int resource = R.drawable.wheel_month_00_x;
		int cumulateSex = getCumulate_sex();
		int currentMonth = 0;
		try {
			currentMonth = pregnancyElapsedMonths();
		} catch (Exception e) {
			Log.d("PregnancyWeel", "");
		}

		if (cumulateSex == 1) {
			if (currentMonth < 1) {
				resource = R.drawable.wheel_month_00_m;
			} else {

				switch (currentMonth) {
				case 1:
					resource = R.drawable.wheel_month_01_m;
					break;
				case 2:
					resource = R.drawable.wheel_month_02_m;
					break;
				case 3:
					resource = R.drawable.wheel_month_03_m;
					break;
				case 4:
					resource = R.drawable.wheel_month_04_m;
					break;
				case 5:
					resource = R.drawable.wheel_month_05_m;
					break;
				case 6:
					resource = R.drawable.wheel_month_06_m;
					break;
				case 7:
					resource = R.drawable.wheel_month_07_m;
					break;
				case 8:
					resource = R.drawable.wheel_month_08_m;
					break;
				case 9:
					resource = R.drawable.wheel_month_09_m;
					break;
				default:
					resource = R.drawable.wheel_month_10_m;
					break;
				}
			}
		} else if (cumulateSex == 2) {
			if (currentMonth < 1) {
				resource = R.drawable.wheel_month_00_w;
			} else {

				switch (currentMonth) {
				case 1:
					resource = R.drawable.wheel_month_01_w;
					break;
				case 2:
					resource = R.drawable.wheel_month_02_w;
					break;
				case 3:
					resource = R.drawable.wheel_month_03_w;
					break;
				case 4:
					resource = R.drawable.wheel_month_04_w;
					break;
				case 5:
					resource = R.drawable.wheel_month_05_w;
					break;
				case 6:
					resource = R.drawable.wheel_month_06_w;
					break;
				case 7:
					resource = R.drawable.wheel_month_07_w;
					break;
				case 8:
					resource = R.drawable.wheel_month_08_w;
					break;
				case 9:
					resource = R.drawable.wheel_month_09_w;
					break;
				default:
					resource = R.drawable.wheel_month_10_w;
					break;
				}
			}
		} else {

			if (currentMonth < 1) {
				resource = R.drawable.wheel_month_00_x;
			} else {

				switch (currentMonth) {
				case 1:
					resource = R.drawable.wheel_month_01_x;
					break;
				case 2:
					resource = R.drawable.wheel_month_02_x;
					break;
				case 3:
					resource = R.drawable.wheel_month_03_x;
					break;
				case 4:
					resource = R.drawable.wheel_month_04_x;
					break;
				case 5:
					resource = R.drawable.wheel_month_05_x;
					break;
				case 6:
					resource = R.drawable.wheel_month_06_x;
					break;
				case 7:
					resource = R.drawable.wheel_month_07_x;
					break;
				case 8:
					resource = R.drawable.wheel_month_08_x;
					break;
				case 9:
					resource = R.drawable.wheel_month_09_x;
					break;
				default:
					resource = R.drawable.wheel_month_10_x;
					break;
				}
			}

		}

		return resource;
	}

	/**
	 * Takes the first child's sex and returns 3 as soon as any child differs; for example, 1 and 1
	 * give 1, while 1 and 2 give 3. Only a uniform sex is stored on the pregnancy through
	 * setCumulateSex, and it is not saved here.
	 */
	public Integer getCumulate_sex() {
		int sex = 0;
		if (getChildren() == null || getChildren().size() < 1) {
			return sex;
		}

		if (getChildren().get(0) != null) {
			sex = getChildren().get(0).getSex();
		}

		// children of different sex give the mixed code 3
		for (PregnancyChildren p : getChildren()) {
			if (p.getSex() != sex) {
				return 3;
			}
		}
		getCurrentPregnancy().setCumulateSex(sex);
		return sex;
	}

	/**
	 * Computes the date 280 days after getDumRet only when expectedDate is below 1. The result is
	 * cached on the pregnancy but not saved, and 0 is returned when getDumRet is below 1.
	 */
	public long getExpectedDate() {

		if (getCurrentPregnancy().expectedDate < 1) {
			if (getCurrentPregnancy().getDumRet() < 1) {
				return 0;
			} else {
				Calendar ret = new GregorianCalendar();
				ret.setTime(DateHelper.timestamp2Date(getCurrentPregnancy()
						.getDumRet()));
				// 40 weeks after the last period
				ret.add(Calendar.DAY_OF_YEAR, 280);

				getCurrentPregnancy().expectedDate = DateHelper
						.date2TimeStamp(ret.getTime());
			}
		}

		return getCurrentPregnancy().expectedDate;
	}

	/**
	 * Gives an empty string when no expected date can be derived; otherwise it formats the date
	 * with ITALIAN_DATEFORMAT.
	 */
	public String getExpectedTextualDate() {

		long expectedInTimestamp = getExpectedDate();
		if (expectedInTimestamp < 1) {
			return "";
		}
		return DateHelper.date2TexualDate(
				DateHelper.timestamp2Date(expectedInTimestamp),
				DateHelper.ITALIAN_DATEFORMAT);
		
	}

	/**
	 * Changes only the field on the cached pregnancy; save() must be called to store it.
	 */
	public void setExpectedDate(long date) {

		getCurrentPregnancy().expectedDate = date;
	}

	public void setExpectedTextualDate(String dateString) {

		setExpectedDate(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(dateString,
				DateHelper.ITALIAN_DATEFORMAT, null)));

	}

	public long getBirthDate() {

		return getCurrentPregnancy().birthDate;
	}

	/**
	 * Formats whatever is stored, with no check for a zero birth date.
	 */
	public String getBirthTextualDate() {

		String dateString =DateHelper.date2TexualDate(
				DateHelper.timestamp2Date(getBirthDate()),
				DateHelper.ITALIAN_DATEFORMAT);
		return dateString;
	}

	public void setBirthDate(long date) {

		getCurrentPregnancy().birthDate = date;
	}

	public void setBirthTextualDate(String dateString) {

		setBirthDate(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(dateString,
				DateHelper.ITALIAN_DATEFORMAT, null)));

	}

	public long getStartPregnancyDate() {

		return getCurrentPregnancy().startPregnancyDate;
	}

	public String getStartPregnancyTextualDate() {

		return DateHelper.date2TexualDate(DateHelper.timestamp2Date(getStartPregnancyDate()), DateHelper.ITALIAN_DATEFORMAT);
	}

	/**
	 * Unlike the expected-date and birth-date setters, this saves the pregnancy at once.
	 */
	public void setStartPregnancyDate(long date) {
		getCurrentPregnancy().startPregnancyDate = date;
		getCurrentPregnancy().save();
	}

	public void setStartPregnancyDate(String dateString) {

		setStartPregnancyDate(DateHelper.date2TimeStamp(DateHelper.textualDate2Date(
				dateString,
				DateHelper.ITALIAN_DATEFORMAT, null)));

	}

	/**
	 * Saves the cached pregnancy and then sets that same object back as the cache.
	 */
	public void save() {
		Pregnancy p = getCurrentPregnancy();
		p.save();
		setCurrentPregnancy(p);
	}

	/**
	 * The empty children list counts as not loaded, so the next getChildren call queries the
	 * database again.
	 */
	public void clearFields() {
		getCurrentPregnancy().clearFields();
		children = new ArrayList<PregnancyChildren>();
	}

	/**
	 * Gives the name to the first child whose name is null or empty and stops there. The change
	 * stays in memory until saveChildren runs.
	 */
	public static void assignChildName(String name, int sex) {

		List<PregnancyChildren> children = PregnancyWheel.getChildren();
		for (PregnancyChildren c : children) {
			if (c.getName() == null || c.getName().length() < 1) {
				c.setName(name);
				break;
			}
		}

	}
	/**
	 * Marks the row deleted with flag 1 and does not remove it. The image URL setting is cleared
	 * even when no pregnancy matches the id.
	 */
	public static void eraseData(Long currentPregnancyId) {
		Pregnancy p = Pregnancy.findById(Pregnancy.class,
				currentPregnancyId);
		if (p != null) {
			p.setDeleted(1);
		}
		InternalSettingsDao.setPregnancyImageUrl("");
		if (p != null) {
			p.save();
		}
		
		
	}
	/**
	 * Sets the end date to the current time and saves the cached pregnancy before passing null to
	 * PregnancyDao.setPregnancies.
	 */
	public static void interrupt(){

		PregnancyWheel.getCurrentPregnancy().setEndDate(DateHelper.date2TimeStamp(new Date()));
		PregnancyWheel.getCurrentPregnancy().save();
		PregnancyDao.setPregnancies(null);
		
		
	}
	/**
	 * A null timestamp makes this do nothing. Children are tagged with the current id, installed
	 * as the cache and saved over the stored rows. Their joined names and the birth date go onto
	 * the pregnancy, and one final save stores both.
	 */
	public static void birth(Long birthTimestamp, List<PregnancyChildren> childrenList,boolean shareToFb) {
		if(birthTimestamp==null){
			return;
			
		}
		if(childrenList!=null && childrenList.size()>0){
			for (PregnancyChildren pregnancyChildren : childrenList) {
				pregnancyChildren.setIdPregnancy(getCurrentPregnancy().getId());
			}
			PregnancyWheel.setChildren(childrenList);
			String cumulateChildrenNames = PregnancyWheel.saveChildren();
			getCurrentPregnancy().setCumulateChildrenNames(cumulateChildrenNames);
		}
	
	
		PregnancyWheel.getCurrentPregnancy().setBirthDate(birthTimestamp);
		PregnancyWheel.getCurrentPregnancy().save();
	}
	
}
