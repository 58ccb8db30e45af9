package com.belvivex.android.gravidanza.model.wheel;

import android.content.Context;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.Date;

/**
 * Builds the two-line text shown under the wheel on the home page. Every public result is a
 * two-element array: index 0 is the italic title and index 1 is the main message.
 */
public class WheelMessage {
	public static final int HOW_LONG=0;
	public static final int WHATISMISSING=1;
	public static final int EXPECTEDBIRTHDATE=2;
	
	
	// i messaggi verranno prelevati dal file delle risorse solo una volta e memorizzati in questo oggetto
	private static String[] howLongMessages = null;
	private static String[] whatIsMissingMessages = null;
	private static String[] expectedBirthDateMessages = null;
	
	/**
	 * Restituisce i messaggi "quanto e' lunga la gravidanza", caricandoli dalle risorse al primo accesso.
	 */
	private static String[] getHowlongMessagesArray(Context context) {
		if(howLongMessages==null) {
			howLongMessages = context.getResources().getStringArray(R.array.mainwheelmessage_howlong_array);
		}
		return howLongMessages;
	}
	
	/**
	 * Restituisce i messaggi "mancano ancora", caricandoli dalle risorse al primo accesso.
	 */
	private static String[] getWhatIsMissingMessagesArray(Context context) {
		if(whatIsMissingMessages==null) {
			whatIsMissingMessages = context.getResources().getStringArray(R.array.mainwheelmessage_whatismissing_array);
		}
		return whatIsMissingMessages;
	}
	
	/**
	 * Restituisce i messaggi sulla data prevista del parto, caricandoli dalle risorse al primo accesso.
	 */
	private static String[] getExpectedBirthDateMessagesArray(Context context) {
		if(expectedBirthDateMessages==null) {
			expectedBirthDateMessages = context.getResources().getStringArray(R.array.mainwheelmessage_expectedbirthdate_array);
		}
		return expectedBirthDateMessages;
	}
	
	/**
	 * 
	 * @return true se la gravidanza in corso è terminata
	 */
	private static boolean currentPregnancyIsFinished() {
		Pregnancy p = PregnancyWheel.getCurrentPregnancy();
		// When the end date is set, the interrupted check wins over a recorded birth date, so an
		// ended pregnancy is never treated as finished.
		return ( p.getBirthDate()!=null && p.getBirthDate() > 0 ) && ! currentPregnancyIsInterrupted();
	}
	
	/**
	 * 
	 * @return true se la gravidanza è stata interrotta
	 */
	private static boolean currentPregnancyIsInterrupted() {
		// escludo le ipotesi di messaggio a video se la gravidanza - in maniera artificiosa - e' stata interrotta
		Pregnancy p = PregnancyWheel.getCurrentPregnancy();
		// A null current pregnancy counts as interrupted, so the message builders return blanks
		// instead of reading its fields.
		return ( p==null || ( p.getEndDate()!=null && p.getEndDate() > 0 ) );
	}

	
	/**
	 * Crea l'array che contiene il testo da mostrare nella Home Page da mostrare sotto alla wheel (quindi i due testi: il messaggio principale, quello in corsivo)
	 */
	public static String[] getHomeMessage(Context context, int messageType) {
		String[] res=null;
		// Messages are shown only with a pregnancy whose dumRet is at least 10. In every other
		// case the home page gets two empty strings.
		if (PregnancyWheel.getCurrentPregnancy()!=null &&  PregnancyWheel.getCurrentPregnancy().getDumRet() != null && PregnancyWheel.getCurrentPregnancy().getDumRet() >= 10) {
			// A getEndDate() result above 1 blanks both lines before messageType is even checked.
			// Any messageType other than HOW_LONG or WHATISMISSING falls through to the birth-date
			// text.
			if (PregnancyWheel.getCurrentPregnancy().getEndDate()!=null && PregnancyWheel.getCurrentPregnancy().getEndDate()>1) {
				res = new String[] {"", ""};
			} else 	// questo array dovra' avere sempre e  solo due stringhe come elementi: la prima il titolo, la seconda il messaggio vero e proprio 
				switch (messageType) {
					case HOW_LONG:
						res = getHowLongMessage(context);
						break;
					case WHATISMISSING:
						res = getWhatIsMissingMessage(context);
						break;
					default:
						res = getExpectedBirthDateMessages(context);
						break;
				}
		} else {
			res = new String[] {"", ""};
		}
		
		
		return res;
	}

	
	/**
	 * Crea i messaggi della Home Page con il focus sul fatto che "mancano ancora:"<br>
	 * 
	 * <ul>
	 * <li><b>res[0]</b> conterrà la stringa di testo <i>corsivo</i> che inizia con <i>Sono ancora</i>
	 * <li><b>res[1]</b> conterrà la stringa di testo vero e proprio, con il testo principale.
	 * </ul>
	 */
	private static String[] getWhatIsMissingMessage(Context context) {
		String[] res=null;
		if(currentPregnancyIsInterrupted()) {
			res = new String[] {"",""};
		} else {
			res = new String[] {"",""};
			String[] whatismissingMessages = WheelMessage.getWhatIsMissingMessagesArray(context);
			String dayPartConjunction = " " + context.getResources().getString(R.string.wheel_message_daypart_conjunction) + " ";
			if (!currentPregnancyIsFinished()) {
				// gravidanza ancora in corso
				// riempio res[1] con il dati numerici di numero giorni occorrenti per il parto
				
				if (PregnancyWheel.getCumulateNames().length() > 0) {
					// Index 2 is the named variant, where every "{0}" becomes the cumulated names.
					// Indexes 0 and 1 are the single and twin texts without names.
					res[0] = whatismissingMessages[2].replaceAll("\\{0\\}", PregnancyWheel.getCumulateNames(true));
				} else {
					if (PregnancyWheel.getCurrentPregnancy().getChildNum() < 2) {
						res[0] = whatismissingMessages[0];
					} else {
						// gravidanza gemellare - il messaggio cambia
						res[0] = whatismissingMessages[1];
					}
				}
				
				// The countdown is 280 days minus the elapsed days. For example, 250 elapsed days
				// gives "30 days". It is clamped at 0, so an overdue pregnancy shows "0 days"
				// rather than a negative number.
				Integer diffGiorni = 280-(PregnancyWheel.getElapsedDays().intValue());
				Long diffTime = PregnancyWheel.getCurrentPregnancy().getExpectedDate() - DateHelper.date2TimeStamp(new Date()) ;
				
				if (diffGiorni < 1)
					diffGiorni = 0;
				
				if(diffGiorni == 1) {
					res[1] = diffGiorni + " " + context.getResources().getString(R.string.day).toLowerCase();
				} else {
					res[1] = diffGiorni + " " + context.getResources().getString(R.string.days).toLowerCase();
				}
				
				int[] weeksDays = PregnancyWheel.pregnancyElapsedWeeksAndDays();
				if (weeksDays==null || weeksDays.length < 2)
					;
				else
					if (weeksDays[0] > 42 || (weeksDays[0] == 42 && weeksDays[1] > 0)) {
						res[0] = "";
						// sesso 2 = femmina
						if (PregnancyWheel.getCurrentPregnancy().getChildNum() < 2)
							if (PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_FEMALE)
								res[1] = context.getResources().getString(R.string.message_over42_female);
							else 
								res[1] = context.getResources().getString(R.string.message_over42_male); 
						else 
							if (PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_FEMALE)
								res[1] = context.getResources().getString(R.string.message_over42_femaleplural);
							else 
								res[1] = context.getResources().getString(R.string.message_over42_maleplural);

					}

			} else {
				// gravidanza gia' terminata - sono trascorsi gia' tot giorni dal parto
				long diffTime = DateHelper.seconds2Days(PregnancyWheel.getCurrentPregnancy().getBirthDate() - PregnancyWheel.getCurrentPregnancy().getExpectedDate());
				// When the birth fell on the expected day, both lines stay empty.
				if (diffTime == 0) {
					// finirei qui dentro solo se il parto fosse avvenuto il giorno stesso della previsione: praticamente impossibile, ma...
				} else {
					// The offset selects the second block of the array. For an early birth, offset
					// 0 gives indexes 3 and 4, or 5 to 8 when names are set. For a late birth,
					// offset 1 gives indexes 9 and 10, or 11 to 14 when names are set.
					int offset = (diffTime < 0)?0:1;	//Se ritardo al massimo +1
					if(diffTime < 0) {
						diffTime =  PregnancyWheel.getCurrentPregnancy().getExpectedDate() - PregnancyWheel.getCurrentPregnancy().getBirthDate() ;
						res[1] = DateHelper._timeElapsed2TextualTimeOnlyDays(context, diffTime, 2, dayPartConjunction, false);
					}else {
						diffTime = PregnancyWheel.getCurrentPregnancy().getBirthDate() - PregnancyWheel.getCurrentPregnancy().getExpectedDate();
						res[1] = DateHelper._timeElapsed2TextualTimeOnlyDays(context, diffTime , 2, dayPartConjunction, false);
					}
					
					
					if (PregnancyWheel.getCumulateNames().length() < 1) {
						// singolo
						if(PregnancyWheel.getCurrentPregnancy().getChildNum() < 2) {
							res[0] = whatismissingMessages[3+offset*6];
						} else {
							// gemelli
							res[0] = whatismissingMessages[4+offset*6];
						}
					} else {
						// singolo
						if (PregnancyWheel.getCurrentPregnancy().getChildNum() <2 ) {
							
							if(PregnancyWheel.getCurrentPregnancy().getCumulateSex() == null)
								PregnancyWheel.getCurrentPregnancy().setCumulateSex(PregnancyChildren.SEX_UNKNOW);
							
							// cumulateSex is set to 0 first, because the comparison with 2 unboxes
							// it and would throw on null.
							res[0] = (PregnancyWheel.getCurrentPregnancy().getCumulateSex()==PregnancyChildren.SEX_FEMALE)?whatismissingMessages[6+offset*6]:whatismissingMessages[5+offset*6];
						} else {
							// plurale
							res[0] = (PregnancyWheel.getCurrentPregnancy().getCumulateSex()==PregnancyChildren.SEX_FEMALE)?whatismissingMessages[8+offset*6]:whatismissingMessages[7+offset*6];
						}
						// sostituisco i nomi come {0}
						res[0] = res[0].replaceAll("\\{0\\}", PregnancyWheel.getCumulateNames(true));
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Crea i messaggi della Home Page con il focus sul fatto di "quanto e' lunga la gravidanza"<br>
	 * In particolare:
	 * <ul>
	 * <li><b>res[0]</b> conterra' la stringa di testo <i>corsivo</i> che inizia con <i>Settimana in corso:</i>
	 * <li><b>res[1]</b> conterra' la stringa di testo vero e proprio, con il testo principale.
	 * </ul>
	 */
	private static String[] getHowLongMessage(Context context) {
		String[] res=null;
		if(currentPregnancyIsInterrupted()) {
			res = new String[] {"",""};
		} else {
			res = new String[] {"",""};
			String[] howlongMessages = WheelMessage.getHowlongMessagesArray(context);
			String dayPartConjunction = " " + context.getResources().getString(R.string.wheel_message_daypart_conjunction) + " ";
			if (!currentPregnancyIsFinished()) {
				// gravidanza ancora in corso
				//riempio msg[1] con il tempo trascorso

				int[] weeksDays = PregnancyWheel.pregnancyElapsedWeeksAndDays();
				// This is the same over-42-weeks cutoff used by the countdown message, so all
				// three views switch to the over-42 text together.
				if (weeksDays!=null && weeksDays.length > 1 && (weeksDays[0] > 42 || (weeksDays[0] == 42 && weeksDays[1] > 0))) {
						res[0] = "";
						if (PregnancyWheel.getCurrentPregnancy().getChildNum() < 2)
							if (PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_FEMALE)
								res[1] = context.getResources().getString(R.string.message_over42_female);
							else 
								res[1] = context.getResources().getString(R.string.message_over42_male); 
						else 
							if (PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_FEMALE)
								res[1] = context.getResources().getString(R.string.message_over42_femaleplural);
							else 
								res[1] = context.getResources().getString(R.string.message_over42_maleplural);

					} else {
						if (PregnancyWheel.getCumulateNames().length() > 0) {
							res[0] = howlongMessages[1];
						} else {
							res[0] = howlongMessages[0];	
						}
						// The "{0}" replacement runs on both templates. On the unnamed one it
						// changes nothing when that template has no placeholder.
						res[0] = res[0].replaceAll("\\{0\\}", PregnancyWheel.getCumulateNames(true));
						res[1] = DateHelper._timeElapsed2TextualTime(context, PregnancyWheel.getElapsedSeconds(), 2, dayPartConjunction, false);
					}
			} else {
				// gravidanza gia' terminata
				res[0] = howlongMessages[2];
				res[1] = DateHelper._timeElapsed2TextualTime(context, PregnancyWheel.getElapsedSeconds(), 2, dayPartConjunction, false);
			}
		}
		return res;
	}
	
	
	/**
	 * Crea i testi sulla data del parto da mostrare nella Home Page sotto alla wheel
	 */
	private static String[] getExpectedBirthDateMessages(Context context) {
		String[] res=null;
		if(currentPregnancyIsInterrupted()) {
			res = new String[] {"",""};
		} else {
			res = new String[] {"",""};
			String[] expectedbirthdateMessages = WheelMessage.getExpectedBirthDateMessagesArray(context);
			
			String dayPartConjunction = " " + context.getResources().getString(R.string.wheel_message_daypart_conjunction) + " ";
			if (!currentPregnancyIsFinished()) {
				// gravidanza ancora in corso
				
				int[] weeksDays = PregnancyWheel.pregnancyElapsedWeeksAndDays();
				if (weeksDays!=null && weeksDays.length > 1 && (weeksDays[0] > 42 || (weeksDays[0] == 42 && weeksDays[1] > 0))) {
						res[0] = "";
						if (PregnancyWheel.getCurrentPregnancy().getChildNum() < 2)
							if (PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_FEMALE)
								res[1] = context.getResources().getString(R.string.message_over42_female);
							else 
								res[1] = context.getResources().getString(R.string.message_over42_male); 
						else 
							if (PregnancyWheel.getCurrentPregnancy().getCumulateSex() == PregnancyChildren.SEX_FEMALE)
								res[1] = context.getResources().getString(R.string.message_over42_femaleplural);
							else 
								res[1] = context.getResources().getString(R.string.message_over42_maleplural);

					}else {
						res[0] = expectedbirthdateMessages[0];
						res[1] = DateHelper._getTextualExtendedDate(context, PregnancyWheel.getCurrentPregnancy().getExpectedDate());
					}

			} else {
				// gravidanza gia' terminata
				res[1] = DateHelper._getTextualExtendedDate(context, PregnancyWheel.getCurrentPregnancy().getBirthDate());
				if (PregnancyWheel.getCumulateNames().length() < 1) {
					// singolo
					if (PregnancyWheel.getCurrentPregnancy().getChildNum() < 2)
						res[0] = expectedbirthdateMessages[1];
					else
						res[0] = expectedbirthdateMessages[2];
					// Without names, "{0}" in the birth text becomes the birth date formatted with
					// TIMEFORMAT.
					res[0] = res[0].replaceAll("\\{0\\}", DateHelper.date2TexualDate(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getBirthDate()),DateHelper.TIMEFORMAT) );
				} else {
					int offset;
					if (PregnancyWheel.getCurrentPregnancy().getChildNum() > 1) {
						// plurale
						offset=2;
					} else {
						offset=0;
					}
					// Templates 3 and 4 are the singular male and female forms, and 5 and 6 are
					// the plural forms. In these templates "{0}" takes the names and "{1}" takes
					// the birth date.
					res[0] = (PregnancyWheel.getCurrentPregnancy().getCumulateSex()==PregnancyChildren.SEX_FEMALE)?expectedbirthdateMessages[4+offset]:expectedbirthdateMessages[3+offset];
					res[0] = res[0].replaceAll("\\{0\\}", PregnancyWheel.getCumulateNames(10) );
					res[0] = res[0].replaceAll("\\{1\\}", DateHelper.date2TexualDate(DateHelper.timestamp2Date(PregnancyWheel.getCurrentPregnancy().getBirthDate()),DateHelper.TIMEFORMAT) );
				}
			}
		}
		return res;

	}
	
}
