/*
 * Entry point: parses the command line and, only when the GUI flag is present, picks a Swing
 * look-and-feel before handing the arguments to the GUI's main. Without that flag, main returns
 * without doing anything. The look-and-feel argument may be a short alias resolved through the
 * application resource bundle, or a full class name. If applying it fails, the system
 * look-and-feel is tried; if that fails too, a warning is logged and the GUI starts with Swing's
 * current look.
 */
package com.calrarel.importer;

import com.calrarel.importer.configuration.ConfigurationManager;
import com.calrarel.importer.gui.SDAImporterGUI;
import com.calrarel.importer.util.commandline.CommandLineParser;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Launcher{

	private static final Logger log = LoggerFactory.getLogger(Launcher.class.getName());

    public static void main(String[] args) {

        CommandLineParser cmdLP = CommandLineParser.createParser(args);

        if(cmdLP.hasFlag(getString("cmd.flag.gui")))
        {
			String lookAndFeelName = cmdLP.getArgumentValue(getString("cmd.arg.look-and-feel"));
			if( !setLookAndFeel(lookAndFeelName) )
			{
				if( !setLookAndFeel(UIManager.getSystemLookAndFeelClassName()) )
					log.warn(getString("log.cant_set_look-and-feel"), "system default");
			}
            SDAImporterGUI.main(args);
        }
    }

	private static String getString(String name)
	{
		return ConfigurationManager.APP_RESOURCES.getString(name);
	}

	private static boolean setLookAndFeel(String lookAndFeelClassName)
	{
		try {
			UIManager.setLookAndFeel( getLookAndFeelClassByName(lookAndFeelClassName) );
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			log.warn(getString("log.cant_set_look-and-feel"), lookAndFeelClassName, e);
			return false;
		}

		return true;
	}

	private static String getLookAndFeelClassByName(String lookAndFeelName)
	{
		// With no look-and-feel argument this returns the system class, so a failure there makes
		// the caller try the system look-and-feel a second time.
		if(lookAndFeelName == null)
		{
			return UIManager.getSystemLookAndFeelClassName();
		}
		else if(lookAndFeelName.equals(getString("cmd.arg.look-and-feel.metal")))
		{
			return getString("look-and-feel.metal.class-name");
		}
		else if(lookAndFeelName.equals(getString("cmd.arg.look-and-feel.nimbus")))
		{
			return getString("look-and-feel.nimbus.class-name");
		}
		else if(lookAndFeelName.equals(getString("cmd.arg.look-and-feel.gtk")))
		{
			return getString("look-and-feel.gtk.class-name");
		}
		else if(lookAndFeelName.equals(getString("cmd.arg.look-and-feel.motif")))
		{
			return getString("look-and-feel.motif.class-name");
		}
		else if(lookAndFeelName.equals(getString("cmd.arg.look-and-feel.windows")))
		{
			return getString("look-and-feel.windows.class-name");
		}
		else if(lookAndFeelName.equals(getString("cmd.arg.look-and-feel.windows-classic")))
		{
			return getString("look-and-feel.windows-classic.class-name");
		}
		else
		{
			// Unknown names pass through unchanged, so a fully qualified LookAndFeel class name
			// works directly; a bad name ends in the caller's fallback.
			return lookAndFeelName;
		}
	}

}
