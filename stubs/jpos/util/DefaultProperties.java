/*
 * Stand-in for jpos.util.DefaultProperties of the JavaPOS runtime, whose published build
 * keeps loadJposPropertiesByName package-private. Only the members the library calls exist.
 */
package jpos.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties loaded from a file on the classpath, each overridden by a System property
 * of the same name.
 */
public class DefaultProperties
{
    private Properties properties = new Properties();

    /**
     * Loads the properties file of that name from the classpath; where there is no such
     * file nothing is loaded.
     * @param name the resource name of the file
     */
    protected void loadJposPropertiesByName(String name)
    {
        InputStream in = DefaultProperties.class.getClassLoader().getResourceAsStream(name);
        if(in == null) {
            return;
        }
        try {
            properties.load(in);
        } catch(IOException e) {
            // an unreadable file loads nothing, as a missing one
        } finally {
            try {
                in.close();
            } catch(IOException e) {
            }
        }
    }

    /**
     * @param name the property name
     * @return the System property of that name, else the loaded file's value, else null
     */
    public String getPropertyString(String name)
    {
        return System.getProperty(name, properties.getProperty(name));
    }
}
