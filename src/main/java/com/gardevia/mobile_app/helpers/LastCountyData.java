/*
 * Holds county, source and state as one pipe-separated string that toString writes and the string
 * constructor parses.
 */
package com.gardevia.mobile_app.helpers;

public class LastCountyData {
    private String mCounty;
    private String mSource;
    private String mState;

    public LastCountyData(final String lastCountyStr) {
        try{
            if(lastCountyStr==null || lastCountyStr.length()<=0) throw new Exception();

            // split takes a regex, hence the escaped pipe; trailing empty fields are dropped, so
            // "A|b|" yields two values and falls to the defaults, while extras past three are
            // ignored.
            String[] countyVals = lastCountyStr.split("\\|");
            mCounty = countyVals[0];
            mSource = countyVals[1];
            mState = countyVals[2];
        } catch(Exception e){
            mCounty = "Maricopa County Sheriff's Office";
            mSource = "az-mcso";
            mState = "Arizona";
        }
    }

    public LastCountyData(String cnt, String src, String stt){
        mCounty = cnt;
        mSource = src;
        mState = stt;
    }

    public String getCounty() {
        return mCounty;
    }

    public String getSource(){
        return mSource;
    }

    public String getState() {
        return mState;
    }

    @Override
    public String toString() {
        return mCounty + "|" +	mSource + "|" + mState;
    }
}
