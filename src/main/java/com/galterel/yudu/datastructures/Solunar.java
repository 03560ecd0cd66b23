/*
 * Holds one day's sun and moon times, moon phase data and solunar periods read from a JSON object,
 * and maps a moon phase to a drawable resource. parseSolunarData fills the fields in four
 * independent sections, "sun", "moon", "moonphase" and "solunar", each in its own try block, so a
 * missing or malformed section is logged and skipped while the others still load. The nested
 * MoonPhase enum turns the "phase_code" text into a constant, and getMoonPhaseImage turns that
 * constant into an image id. Times and the date are kept as the strings received, and JSON nulls
 * become empty strings or zero.
 */
package com.galterel.yudu.datastructures;

import com.galterel.yudu.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Solunar {
	 /**
	  * Constants are matched by their wire string, not by their Java name, so new_phase
	  * corresponds to the text "new" and fromString never uses valueOf.
	  */
	 public enum MoonPhase
     {

         first_quarter("first_quarter"),
         full("full"),
         last_quarter("last_quarter"),
         new_phase("new"),
         waning_crescent("waning_crescent"),
         waning_gibbous("waning_gibbous"),
         waxing_crescent("waxing_crescent"),
         waxing_gibbous("waxing_gibbous");

         /**
          * This is the exact wire string. fromString compares against it and toString returns
          * it, so changing it changes what parses.
          */
         private final String wireName;
         MoonPhase(String wireName)
         {
              this.wireName=wireName;
         }
         /**
          * Exact, case-sensitive comparison; a null argument gives false.
          */
         public boolean equalsName(String otherName){
               return wireName.equals(otherName);
         }
         public String toString(){
              return this.wireName;
         }
         /**
          * Returns the constant whose wire string equals text exactly, checked in declaration
          * order. Null, empty or unmatched text gives null rather than throwing, and so does a
          * different letter case such as "Full".
          */
         public static MoonPhase fromString(String text)
         {
        	if(text != null && !text.isEmpty())
        	{
	            
	            if (text.equals(first_quarter.toString()))
	            {
	                return first_quarter;
	            }
	            else if (text.equals(full.toString()))
	            {
	                return full;
	            }
	            else if (text.equals(last_quarter.toString()))
	            {
	                return last_quarter;
	            }
	            else if (text.equals(new_phase.toString()))
	            {
	                return new_phase;
	            }
	            else if (text.equals(waning_crescent.toString()))
	            {
	                return waning_crescent;
	            }
	            else if (text.equals(waning_gibbous.toString()))
	            {
	                return waning_gibbous;
	            }
	            else if (text.equals(waxing_crescent.toString()))
	            {
	                return waxing_crescent;
	            }
	            else if (text.equals(waxing_gibbous.toString()))
	            {
	                return waxing_gibbous;
	            }
        	}
            return null;
         }
	}	 
    // "date"
    private String mDate;
    // "sun": { "rise", "set", "transit" }
    private String mSunRise;
    private String mSunSet;
    private String mSunTransit;
    // "moon": { "rise", "set", "transit" }
    private String mMoonRise;
    private String mMoonSet;
    private String mMoonTransit;
    // "moonphase": { "age", "phase", "phase_code", "illumination" }
    private double mMoonPhaseAge;
    private String mPhase;
    private String mPhaseCode;
    /**
     * Derived from mPhaseCode during parsing. It is null when the code is empty or unknown, so
     * callers must handle null, as getMoonPhaseImage does.
     */
    private MoonPhase mPhaseCodeEnum;
    private double  mIllumination;
    // "solunar": { "major": [{ "from", "to" }], "minor": [{ "from", "to" }], "rating" }
    private ArrayList<SolunarPeriod> mMajorPeriods = new ArrayList<SolunarPeriod>();
    private ArrayList<SolunarPeriod> mMinorPeriods = new ArrayList<SolunarPeriod>();
    private int mSolunarRating;
    
	public String getDate() {
		return mDate;
	}
	public void setDate(String date) {
		this.mDate = date;
	}
	public String getMoonRise() {
		return mMoonRise;
	}
	public void setMoonRise(String moonRise) {
		this.mMoonRise = moonRise;
	}
	public String getMoonSet() {
		return mMoonSet;
	}
	public void setMoonSet(String moonSet) {
		this.mMoonSet = moonSet;
	}
	public String getMoonTransit() {
		return mMoonTransit;
	}
	public void setMoonTransit(String moonTransit) {
		this.mMoonTransit = moonTransit;
	}
	public String getSunRise() {
		return mSunRise;
	}
	public void setSunRise(String sunRise) {
		this.mSunRise = sunRise;
	}
	public String getSunSet() {
		return mSunSet;
	}
	public void setSunSet(String sunSet) {
		this.mSunSet = sunSet;
	}
	public String getSunTransit() {
		return mSunTransit;
	}
	public void setSunTransit(String sunTransit) {
		this.mSunTransit = sunTransit;
	}
	public double getMoonPhaseAge() {
		return mMoonPhaseAge;
	}
	public void setMoonPhaseAge(double moonPhaseAge) {
		this.mMoonPhaseAge = moonPhaseAge;
	}
	public String getPhase() {
		return mPhase;
	}
	public void setPhase(String phase) {
		this.mPhase = phase;
	}
	public String getPhaseCode() {
		return mPhaseCode;
	}
	public void setPhaseCode(String phaseCode) {
		this.mPhaseCode = phaseCode;
	}
	public MoonPhase getPhaseCodeEnum() {
		return mPhaseCodeEnum;
	}
	public void setPhaseCodeEnum(MoonPhase phaseCodeEnum) {
		this.mPhaseCodeEnum = phaseCodeEnum;
	}
	public double getIllumination() {
		return mIllumination;
	}
	public void setIllumination(double illumination) {
		this.mIllumination = illumination;
	}
	public int getSolunarRating() {
		return mSolunarRating;
	}
	public void setSolunarRating(int solunarRating) {
		this.mSolunarRating = solunarRating;
	}
	/**
	 * Returns the live list, not a copy, so changes made by the caller are seen by this object.
	 */
	public ArrayList<SolunarPeriod> getMajorPeriods() {
		return mMajorPeriods;
	}
	public void setMajorPeriods(ArrayList<SolunarPeriod> majorPeriods) {
		this.mMajorPeriods = majorPeriods;
	}
	public ArrayList<SolunarPeriod> getMinorPeriods() {
		return mMinorPeriods;
	}
	public void setMinorPeriods(ArrayList<SolunarPeriod> minorPeriods) {
		this.mMinorPeriods = minorPeriods;
	}
	
	/**
	 * Falls back to the new-moon image both for null and for any constant not listed, so every
	 * path returns a drawable id. For example, a "phase_code" of "Full" parses to null and
	 * therefore shows the new-moon image.
	 */
	public static int getMoonPhaseImage(MoonPhase phase)
	{
		if(phase == null)
			return R.drawable.moon_phase_new;
		if(phase.equals(MoonPhase.first_quarter))
			return R.drawable.moon_phase_first_quarter;
		else if(phase.equals(MoonPhase.full))
			return R.drawable.moon_phase_full;
		else if(phase.equals(MoonPhase.last_quarter))
			return R.drawable.moon_phase_last_quarter;
		else if(phase.equals(MoonPhase.new_phase))
			return R.drawable.moon_phase_new;
		else if(phase.equals(MoonPhase.waning_crescent))
			return R.drawable.moon_phase_waning_crescent;
		else if(phase.equals(MoonPhase.waning_gibbous))
			return R.drawable.moon_phase_waning_gibbous;
		else if(phase.equals(MoonPhase.waxing_crescent))
			return R.drawable.moon_phase_waxing_crescent;
		else if(phase.equals(MoonPhase.waxing_gibbous))
			return R.drawable.moon_phase_waxing_gibbous;
		else
			return R.drawable.moon_phase_new;
	}
	
	/**
	 * Fields for a section that is absent keep whatever they held before, which on a fresh object
	 * is null for the strings and 0 for the numbers. isNull is true for both a missing key and an
	 * explicit JSON null, so those give "" or 0 without throwing.
	 */
	public void parseSolunarData(JSONObject jsonData)
	{
		try
        {
			setDate(jsonData.isNull("date") ? "" : jsonData.getString("date"));
        }
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
		
		JSONObject sunJson = null;
		
        try
        {
        	// getJSONObject throws when "sun" is missing or not an object. The stack trace is
        	// printed and sunJson stays null, so the block below is skipped.
        	sunJson = jsonData.getJSONObject("sun");
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (sunJson != null)
        {
            // All three values share one try, so if one read throws, the ones after it are not
            // set.
            try
            {
            	setSunRise(sunJson.isNull("rise") ? "" : sunJson.getString("rise"));
            	setSunSet(sunJson.isNull("set") ? "" : sunJson.getString("set"));
            	setSunTransit(sunJson.isNull("transit") ? "" : sunJson.getString("transit"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        JSONObject moonJson = null;
        
        try
        {
        	moonJson = jsonData.getJSONObject("moon");
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (moonJson != null)
        {
            try
            {
            	setMoonRise(moonJson.isNull("rise") ? "" : moonJson.getString("rise"));
            	setMoonSet(moonJson.isNull("set") ? "" : moonJson.getString("set"));
            	setMoonTransit(moonJson.isNull("transit") ? "" : moonJson.getString("transit"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        JSONObject moonPhaseJson = null;
        
        try
        {
        	moonPhaseJson = jsonData.getJSONObject("moonphase");
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (moonPhaseJson != null)
        {
            try
            {
            	// A null age or illumination becomes 0, which cannot be told apart from a real
            	// value of zero.
            	setMoonPhaseAge(moonPhaseJson.isNull("age") ? 0.0 : moonPhaseJson.getDouble("age"));
            	setPhase(moonPhaseJson.isNull("phase") ? "" : moonPhaseJson.getString("phase"));
            	setPhaseCode(moonPhaseJson.isNull("phase_code") ? "" : moonPhaseJson.getString("phase_code"));
            	// Must run after setPhaseCode, since it reads the code just stored. An empty code
            	// from a null "phase_code" yields a null enum.
            	setPhaseCodeEnum(MoonPhase.fromString(getPhaseCode()));
            	setIllumination(moonPhaseJson.isNull("illumination") ? 0 : moonPhaseJson.getDouble("illumination"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        JSONObject solunarJson = null;
        
        try
        {
        	solunarJson = jsonData.getJSONObject("solunar");
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (solunarJson != null)
        {
        	JSONArray majorPeriodJson = null;
        	 try
             {
        		 majorPeriodJson = solunarJson.getJSONArray("major");
             }
             catch (JSONException e)
             {
                 e.printStackTrace();
             }
        	 
        	 // A missing "major" array leaves the list unchanged, and an empty one adds nothing.
        	 if(majorPeriodJson != null && majorPeriodJson.length() > 0)
        	 {
        		for (int i = 0; i < majorPeriodJson.length(); ++i) 
	        	{
					
	        		// Each element has its own try, so one malformed period is skipped and the
	        		// loop goes on with the next index.
	        		try
	                {
	        			// The period is added only after both from and to are read, so a failing
	        			// element adds nothing.
	        			SolunarPeriod majorPeriodItem = new SolunarPeriod();
	        			
	        			JSONObject majorSolunarObject = majorPeriodJson.getJSONObject(i);
	                    
	        			majorPeriodItem.setFrom(majorSolunarObject.isNull("from") ? "" :majorSolunarObject.getString("from"));
	                    majorPeriodItem.setTo(majorSolunarObject.isNull("to") ? "" : majorSolunarObject.getString("to"));
	                    getMajorPeriods().add(majorPeriodItem);
	                }
	                catch (JSONException e)
	                {
	                    e.printStackTrace();
	                }
	        	}
        	 }
        	 
        	 JSONArray minorPeriodJson = null;
        	 try
             {
        		 minorPeriodJson = solunarJson.getJSONArray("minor");
             }
             catch (JSONException e)
             {
                 e.printStackTrace();
             }
        	 
        	// Same handling as the major periods, appended to the minor list.
        	if (minorPeriodJson != null && minorPeriodJson.length() > 0) 
        	{
        		for (int i = 0; i < minorPeriodJson.length(); ++i) {
					
        			try
	                {
	        			SolunarPeriod minorPeriodItem = new SolunarPeriod();
	        			
	        			JSONObject minorSolunarObject = minorPeriodJson.getJSONObject(i);
	                    
	        			minorPeriodItem.setFrom(minorSolunarObject.isNull("from") ? "" :minorSolunarObject.getString("from"));
	        			minorPeriodItem.setTo(minorSolunarObject.isNull("to") ? "" : minorSolunarObject.getString("to"));
	                    getMinorPeriods().add(minorPeriodItem);
	                }
	                catch (JSONException e)
	                {
	                    e.printStackTrace();
	                }
				}
        	}
        	try
            {
        		// The rating is read even when both period arrays failed; a null rating becomes 0.
        		setSolunarRating(solunarJson.isNull("rating") ? 0 : solunarJson.getInt("rating"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
	}
}
