package com.belvivex.android.gravidanza.model.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Computes the Moon's phase for a date as a fraction of the lunar cycle, starting from Sun and
 * Moon orbital elements at epoch 1980.0.
 */
public class MoonPhases {

    public static final int  QP_NULL_MOON        = -1;
    public static final int  QP_NEW_MOON        = 0;
    public static final int  QP_FIRST_QUARTER    = 1;
    public static final int  QP_FULL_MOON        = 2;
    public static final int  QP_LAST_QUARTER    = 3;
    static double M_PI = 3.14159265358979323846;

    Date data;

    /**
     * Brings an angle in degrees into [0, 360). Floor keeps negative input positive: -30 gives
     * 330, and 725 gives 5.
     */
    double fixangle(float a) { return ( (a) - 360.0 * (Math.floor((a) / 360.0f)) ); }
    double fixangle(double a) { return ( (a) - 360.0 * (Math.floor((a) / 360.0)) ); }

    double torad(double d) { return ( (d) * (M_PI / 180.0) ); }
    double todeg(float d) { return ( (d) * (180.0 / M_PI) ); }
    
    double todeg(double d) { return ( (d) * (180.0 / M_PI) ); }

    double dsin(float x) { return ( Math.sin(torad((x))) ); }

    /**
     * Converts Unix seconds to a Julian date. 2440587.5 is the Julian date of the Unix epoch, so
     * 86400 seconds adds exactly 1.0.
     */
    double jtime(double x) { return ( (x) / 86400.0 + 2440587.5 ); }

    /**
     * Solves Kepler's equation E - ecc*sin(E) = M by Newton iteration. m is in degrees and the
     * result is in radians. It stops once a step is within 1e-6.
     */
    double kepler(double m, double ecc) {
    	double EPSILON = 1e-6;
    	double e, delta;
    	m = torad(m);
    	e = m;
    	do {
    		delta = e - ecc * Math.sin(e) - m;
    		e -= delta / ( 1 - ecc * Math.cos(e) );
    	} while ( Math.abs(delta) > EPSILON );
    	return e;
    }
    
    /**
     * Returns whole Unix seconds. A null date gives 0, which phase() then treats as the Unix
     * epoch.
     */
    public static long date2TimeStamp(Date data) {
    	if (data == null) return 0;
    	return data.getTime() / 1000;
    }

	public MoonPhases(Date data) {
		super();
		this.data = data;
	}

	/**
	 * Returns the phase as a fraction in [0, 1). 0 is new moon, 0.25 first quarter, 0.5 full moon
	 * and 0.75 last quarter.
	 */
	public double phase() {
		 /* General Constants */
        double Epoch = 2444238.5;     /* 1980 January 0.0 */

        /* Constants defining the Sun's apparent orbit */
        double Elonge = 278.833540;         /* ecliptic longitude of the Sun at epoch 1980.0 */
        double Elongp = 282.596403;          /* ecliptic longitude of the Sun at perigee */
        double Eccent = 0.016718;         /* eccentricity of Earth's orbit */

        /* Elements of the Moon's orbit, epoch 1980.0 */
        double Mmlong = 64.975464;        /* moon's mean lonigitude at the epoch */
        double Mmlongp = 349.383063;         /* mean longitude of the perigee at the epoch */
        double Mlnode = 151.950429;          /* mean longitude of the node at the epoch */
        double Minc = 5.145396;            /* inclination of the Moon's orbit */

        /* Calculation of the Sun's position */

        double Day = (jtime((float) date2TimeStamp(data)) - Epoch);  /* Date relative to Epoch, expressed in jtime. */
        // 0.98564... is 360 degrees divided by the tropical year in days, which is the Sun's mean
        // daily motion.
        double N = fixangle(0.9856473803520203 * Day);   /* Mean anomaly of the Sun */
        double M = fixangle(N + Elonge - Elongp);      /* Convert from perigee co-ordinates to epoch 1980 */
        double Ec = kepler(M, Eccent);                   /* Solve equation of Kepler */
        // Builds the true anomaly from half the eccentric anomaly. todeg and fixangle return the
        // result in degrees within [0, 360).
        double Lambdasun = fixangle(2 * todeg(Math.atan(Math
				.sqrt((1 + Eccent) / (1 - Eccent))             // Sun's geocentric ecliptic longtitude
				* Math.tan(Ec / 2)))
				+ Elongp);


        /* Calculation of the Moon's position */

        /* Moon's mean longitude */
        double ml = fixangle(13.1763966f * Day + Mmlong);

        /* Moon's mean anomaly */
        double MM = fixangle(ml - 0.1114041f * Day - Mmlongp);

        /* Moon's ascending node mean longitude */
        double MN = fixangle(Mlnode - 0.0529539f * Day);

        /* Evection */
        double Ev = (1.2739f * Math.sin(torad(2 * (ml - Lambdasun) - MM)));

        /* Annual equation */
        double Ae = (0.1858f * Math.sin(torad(M)));

        /* Third correction */
        double A3 = (0.37f * Math.sin(torad(M)));

        /* Corrected anomaly */
        double MmP = MM + Ev - Ae - A3;

        /* Correction for the equation of the centre */
        double mEc = (6.2886f * Math.sin(torad(MmP)));

        /* Another correction term */
        double A4 = (0.214f * Math.sin(torad(2 * MmP)));

        /* Corrected longitude */
        double lP = ml + Ev + mEc - Ae + A4;

        /* Variation */
        double V = (0.6583f * Math.sin(torad(2 * (lP - Lambdasun))));

        /* Corrected longitude */
        double lPP = lP + V;

        /* Corrected longitude of the node */
        double NP = MN - 0.16f * Math.sin(torad(M));

        /* Y inclination coordinate */
        double y = Math.sin(torad(lPP - NP)) * Math.cos(torad(Minc));

        /* X inclination coordinate */
        double x = Math.cos(torad(lPP - NP));

        /* Ecliptic longitude */
        double Lambdamoon = todeg(Math.atan2(y, x));
        Lambdamoon += NP;

        /* Calculation of the phase of the Moon */

        /* Age of the Moon in degrees */
        double MoonAge = lPP - Lambdasun;
        
        // Age in degrees divided by 360. An age of 180 degrees gives 0.5, which is full moon.
        double mpfrac = fixangle(MoonAge) / 360;
		return mpfrac;
	}
	
	/**
	 * Classifies the day by comparing today's phase with tomorrow's. A quarter is reported on the
	 * day the fraction crosses 0.25, 0.5 or 0.75.
	 */
	public int getQuarterPhase() {
		double phase = phase();
		
		Calendar c = new GregorianCalendar();
		c.setTime(data);
		// Adds one calendar day, so across a DST change the gap is not always 24 hours.
		c.add(Calendar.DAY_OF_YEAR, 1);
		MoonPhases moonAfter = new MoonPhases(c.getTime());
		double moonAfterValue = moonAfter.phase();
		
		// The checks run in order, so only the first threshold crossed in the day is returned.
		if ( phase <=.25 && moonAfterValue >= .25  ) {
			return MoonPhases.QP_FIRST_QUARTER;
		} else if (phase <=.5 && moonAfterValue >= .5) {
			return MoonPhases.QP_FULL_MOON;
		} else if (phase <=.75 && moonAfterValue >= .75) {
			return MoonPhases.QP_LAST_QUARTER;
		} else if (phase() > moonAfterValue) {
			return MoonPhases.QP_NEW_MOON;
		} else {
			return MoonPhases.QP_NULL_MOON;
		}
	}

}
