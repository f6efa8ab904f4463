package com.ralvirex.premium.taxipro.model;

import android.app.Application;

/**
 * Application base of the app. It holds the one Session, Communicator, Config, EventsManager and
 * TrackManager, reached through static getters, and looks resources up by name.
 */
public class ModelLibrary extends Application
{
    private static ModelLibrary instance = null;
    private static Session session = null;
    private static Communicator communicator = null;
    private static Config config = null;
    private static EventsManager eventsManager = null;
    private static TrackManager trackManager = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        session = null;
        communicator = null;
        config = null;
        eventsManager = null;
        trackManager = null;
        DAL.reset();
    }

    public static ModelLibrary getInstance()
    {
        return instance;
    }

    public static synchronized Session getSession()
    {
        if (session == null)
            session = new Session();
        return session;
    }

    public static synchronized Communicator getCommunicator()
    {
        if (communicator == null)
            communicator = new Communicator();
        return communicator;
    }

    /**
     * Config reads assets/Config.xml through getInstance(), so it is built on first use, once the
     * application exists.
     */
    public static synchronized Config getConfig()
    {
        if (config == null)
            config = new Config();
        return config;
    }

    public static synchronized EventsManager getEventsManager()
    {
        if (eventsManager == null)
            eventsManager = new EventsManager();
        return eventsManager;
    }

    public static synchronized TrackManager getTrackManager()
    {
        if (trackManager == null)
            trackManager = new TrackManager();
        return trackManager;
    }

    /**
     * @return the string resource of that name, or the name itself when there is none.
     */
    public static String getStringByName(String name)
    {
        int id = getResourceByName("string", name);
        return id != 0 ? instance.getString(id) : name;
    }

    /**
     * @return the id of the resource of that type and name in the app's package, or 0 when there
     * is none.
     */
    public static int getResourceByName(String type, String name)
    {
        return instance.getResources().getIdentifier(name, type, instance.getPackageName());
    }
}
