/*
 * Lazily created single notifier that passes change events to registered ChangeListener objects
 * through the shared AbstractNotifier machinery. Callers add or remove listeners, then call
 * notifyDefaultChange or notifyChange. The base class is given the listener type through
 * getListenerClass and delivers each event through notifyListener.
 */
package com.elmetia.manager;

public class ChangeNotifier extends AbstractNotifier
{
    private static ChangeNotifier instance;

    private ChangeNotifier()
    {
    }

    public static ChangeNotifier getInstance()
    {
        if (instance == null)
        {
            instance = new ChangeNotifier();
        }
        return instance;
    }

    public void addListener(ChangeListener listener)
    {
        register(listener);
    }

    public void notifyDefaultChange()
    {
        super.notifyChanges(Changes.getInstance());
    }

    /**
     * A null argument falls back to the shared Changes instance, so notifyChange(null) acts like
     * notifyDefaultChange.
     */
    public void notifyChange(Changes changes)
    {
        if (changes == null)
        {
            changes = Changes.getInstance();
        }
        super.notifyChanges(changes);
    }

    public void removeListener(ChangeListener listener)
    {
        unregister(listener);
    }

    @Override
    protected Class getListenerClass()
    {
        return ChangeListener.class;
    }

    @Override
    protected void notifyListener(Changes changes, Object listener)
    {
        ChangeListener innerListener = (ChangeListener) listener;
        // The boolean that onChange returns is ignored here.
        innerListener.onChange(changes);
    }

    public interface ChangeListener
    {
        boolean onChange(Changes changes);
    }
}
