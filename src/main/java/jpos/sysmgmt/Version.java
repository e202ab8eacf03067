package jpos.sysmgmt;

/**
 * Builds a version banner from the fixed string and date below.
 */
public final class Version  {
	static public String VERSION_STRING = null;
    
	public static void main(String[] args) {
		System.out.println(getVersionString());
		System.exit(0);
	}
	
    public static String getVersionString() {    	
        //file location, component, version and build number
        String ver = "src/jpos/sysmgmt/Version.java, JavaPOS.common, sys_mgmt1.9.5.1, 17";
        String date ="08/04/18";
        
        makeVersion(ver, date);
        // Each call reassigns VERSION_STRING in two steps, so a concurrent reader may briefly see
        // it without the prefix.
        VERSION_STRING = "JavaPOS System Management Services - jpos.sysmgmt.Version " + VERSION_STRING;
        
        return VERSION_STRING;
    }
    
    //
    // Private API
    //
    
    private Version() {
        
    }
    
    
    /**
     * Takes the five characters before the last comma as the version, the text after the last
     * space as the build if it is numeric, and turns a yy/mm/dd date into 20yymmdd; each part
     * falls back to "Unknown" on its own.
     */
    static void makeVersion(String ver, String date) {
        // Locate the last comma in the version string
        int index = ver.lastIndexOf(',');
        String ver_major = null, build = null;
        int size = date.length();
        try {
            //Get the version ending at the last comma
            ver_major = ver.substring(index - 5, index);
        } catch (Exception e) {
            ver_major = "Unknown";
        }
        
        int index2 = ver.lastIndexOf(' ');
        
        try {
            build = ver.substring(index2 + 1, ver.length());
            @SuppressWarnings("unused") //$NON-NLS-1$
			int i = Integer.parseInt(build);  //Throws exception if not a number
        } catch (Exception e) {
            build = "Unknown";
        }
        
        try {
            //Get the date yy/mm/dd
            date = "20" + date.substring(0, 2) + date.substring(size - 5, size - 3) + //$NON-NLS-1$
                    date.substring(size - 2, size);
        } catch (Exception e) {
            date = "Unknown";
        }
        
        // With the values above the result is "v9.5.1L17 20080418".
        VERSION_STRING = "v" + ver_major + "L" + build + " "+  date; //$NON-NLS-1$
    }
    
}
