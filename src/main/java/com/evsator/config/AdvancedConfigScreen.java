/*
 * Builds a settings form that mirrors single bits of the AppConfig.advancedFlags string, three
 * free-text values and the chosen language, skin and menu, then writes them back on save. Each
 * bitNChoice holds one checkbox row: setUp reads its state from bit N with ConfigStore.isFlagSet,
 * and commandAction writes it back with ConfigStore.setFlag. Calls run in a fixed order: the
 * object is constructed, setUp builds the form and stores display and navigator, run shows the
 * form, and commandAction either saves to AppConfig, persists it and restarts the navigator or
 * just goes back. All state it edits lives in static AppConfig fields shared with the rest of the
 * program.
 */
package com.evsator.config;

import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.Logger;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AdvancedConfigScreen
implements Screen, Runnable, CommandListener
{
   //initialize commands
   private static final Command saveCommand = new Command(Translation.get(0), Command.OK, 2);
   private static final Command backCommand = new Command(Translation.get(1), Command.CANCEL, 2);

   /**
    * Both references are assigned only in setUp, while run and commandAction dereference them, so
    * setUp must come first.
    */
   private Display display;
   private NavController navigator;
   /**
    * Created anew on every setUp call, whereas the items appended to it are the reused fields
    * below.
    */
   private Form form;

   /**
    * Each bitNChoice is a MULTIPLE group used as a single checkbox, with row 0 standing for bit N
    * of AppConfig.advancedFlags. Field order here, on the form and in the save sequence differ, so
    * the bit number in the name, not the position, ties a group to its flag.
    */
   private ChoiceGroup bit0Choice = new ChoiceGroup(Translation.get(2),                      Choice.MULTIPLE);   
   private ChoiceGroup bit10Choice = new ChoiceGroup(Translation.get(3),                     Choice.MULTIPLE);   
   private ChoiceGroup bit1Choice = new ChoiceGroup(Translation.get(4),                      Choice.MULTIPLE);   
   private ChoiceGroup bit2Choice = new ChoiceGroup(Translation.get(5),                      Choice.MULTIPLE);   
   private ChoiceGroup bit3Choice = new ChoiceGroup(Translation.get(6),                      Choice.MULTIPLE);   
   private ChoiceGroup bit4Choice = new ChoiceGroup(Translation.get(7),                      Choice.MULTIPLE);   
   private ChoiceGroup bit5Choice = new ChoiceGroup(Translation.get(8),                      Choice.MULTIPLE);   
   private ChoiceGroup bit6Choice = new ChoiceGroup(Translation.get(9),                      Choice.MULTIPLE);   
   private ChoiceGroup bit7Choice = new ChoiceGroup(Translation.get(10),                     Choice.MULTIPLE);   
   private ChoiceGroup bit8Choice = new ChoiceGroup(Translation.get(11),                     Choice.MULTIPLE);   
   private ChoiceGroup bit9Choice = new ChoiceGroup(Translation.get(12),                     Choice.MULTIPLE);   
   private ChoiceGroup bit11Choice = new ChoiceGroup(Translation.get(13),                    Choice.MULTIPLE);   
   private ChoiceGroup bit12Choice = new ChoiceGroup(Translation.get(14),                    Choice.MULTIPLE);   
   private ChoiceGroup bit13Choice = new ChoiceGroup(Translation.get(15),                    Choice.MULTIPLE);   
   private ChoiceGroup bit14Choice = new ChoiceGroup(Translation.get(16),                    Choice.MULTIPLE);   
   private ChoiceGroup bit16Choice = new ChoiceGroup(Translation.get(17),                    Choice.MULTIPLE);   
   private ChoiceGroup bit20Choice = new ChoiceGroup(Translation.get(18),                    Choice.MULTIPLE);   
   private ChoiceGroup bit23Choice = new ChoiceGroup(Translation.get(19),                    Choice.MULTIPLE);
   private ChoiceGroup bit26Choice = new ChoiceGroup(Translation.get(223),                   Choice.MULTIPLE);

   /**
    * Text fields take their initial text from AppConfig when the screen object is constructed, not
    * in setUp, so a value changed elsewhere after construction is not shown; 80 is the maximum
    * length each field accepts.
    */
   private TextField firstCustomField = new TextField(Translation.get(20),AppConfig.firstCustomValue, 80, TextField.ANY);    
   private TextField audioCaptureField = new TextField(Translation.get(221),AppConfig.audioCapture, 80, TextField.ANY);    
   private TextField videoCaptureField = new TextField(Translation.get(222),AppConfig.videoCapture, 80, TextField.ANY);    

   /**
    * The popup lists are filled once at construction: languages come from
    * Translation.getAvailableList, and skins and menus come from ConfigStore.listFiles over the
    * Skins and Menus folders under AppConfig.rootPath, with the current skin or menu passed along.
    */
   private ChoiceGroup languageChoice = new ChoiceGroup(Translation.get(202),
		    							  Choice.POPUP, Translation.getAvailableList(), null);
   private ChoiceGroup skinChoice = new ChoiceGroup(Translation.get(25),
		    							  Choice.POPUP, ConfigStore.listFiles("file:" + AppConfig.rootPath + "/Skins", 1, AppConfig.skin, ""), null);
   private ChoiceGroup menuChoice = new ChoiceGroup(Translation.get(26),
		    							  Choice.POPUP, ConfigStore.listFiles("file:" + AppConfig.rootPath + "/Menus", 1, AppConfig.menu, ""), null);
   private ChoiceGroup bit21Choice = new ChoiceGroup(Translation.get(27),                    Choice.MULTIPLE);   
   private ChoiceGroup bit19Choice = new ChoiceGroup(Translation.get(28),                    Choice.MULTIPLE);   
   private ChoiceGroup bit25Choice = new ChoiceGroup(Translation.get(29),                    Choice.MULTIPLE);   
   
   
   /**
    * Call once per instance: the flag groups are fields and every call appends another row to
    * each, while the form itself is new.
    */
   public final void setUp(Display display, NavController navigator)
   {
	  form = new Form(Translation.get(30));
      form.addCommand(saveCommand);
      form.addCommand(backCommand);
      
      //language
      languageChoice.setSelectedIndex(0, true);
      form.append(languageChoice);
      
      //Skins
      skinChoice.setSelectedIndex(0, true);
      form.append(skinChoice);

      //Menus
      menuChoice.setSelectedIndex(0, true);
      form.append(menuChoice);
      
      //Make Choices  
      bit0Choice.append(Translation.get(31),null);     
      bit0Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags, 0));                   
      form.append(bit0Choice);
      
      bit10Choice.append(Translation.get(31),null);    
      bit10Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,10));                   
      form.append(bit10Choice);

      bit1Choice.append(Translation.get(31),null);    
      bit1Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,1));                   
      form.append(bit1Choice);

      bit2Choice.append(Translation.get(31),null);    
      bit2Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,2));                   
      form.append(bit2Choice);

      bit3Choice.append(Translation.get(31),null);    
      bit3Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,3));                   
      form.append(bit3Choice);
      
      bit4Choice.append(Translation.get(31),null);     
      bit4Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags, 4));                   
      form.append(bit4Choice);
      
      bit5Choice.append(Translation.get(31),null);    
      bit5Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,5));                   
      form.append(bit5Choice);

      bit6Choice.append(Translation.get(31),null);    
      bit6Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,6));                   
      form.append(bit6Choice);

      bit7Choice.append(Translation.get(31),null);    
      bit7Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,7));                   
      form.append(bit7Choice);
      
      bit8Choice.append(Translation.get(31),null);     
      bit8Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags, 8));                   
      form.append(bit8Choice);
      
      bit9Choice.append(Translation.get(31),null);    
      bit9Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,9));                   
      form.append(bit9Choice);

      bit11Choice.append(Translation.get(31),null);    
      bit11Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,11));                   
      form.append(bit11Choice);

      bit12Choice.append(Translation.get(31),null);    
      bit12Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,12));                   
      form.append(bit12Choice);

      bit13Choice.append(Translation.get(31),null);    
      bit13Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,13));                   
      form.append(bit13Choice);

      // Unlike the other groups, this row's label is the literal "Yes" instead of a Translation
      // entry.
      bit16Choice.append("Yes",null);    
      bit16Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,16));                   
      form.append(bit16Choice);
            
      bit14Choice.append(Translation.get(31),null);    
      bit14Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,14));                   
      form.append(bit14Choice);

      bit20Choice.append(Translation.get(31),null);    
      bit20Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,20));                   
      form.append(bit20Choice);
      
      bit21Choice.append(Translation.get(31),null);    
      bit21Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,21));                   
      form.append(bit21Choice);
      
      bit19Choice.append(Translation.get(31),null);    
      bit19Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,19));                   
      form.append(bit19Choice);
      
      bit23Choice.append(Translation.get(31),null);    
      bit23Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,23));                   
      form.append(bit23Choice); 
      
      bit25Choice.append(Translation.get(31),null);    
      bit25Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,25));                   
      form.append(bit25Choice); 
     
      bit26Choice.append(Translation.get(31),null);    
      bit26Choice.setSelectedIndex(0, ConfigStore.isFlagSet(AppConfig.advancedFlags,26));                   
      form.append(bit26Choice); 
      
      //Text Fields
      form.append(firstCustomField);
      form.append(audioCaptureField);
      form.append(videoCaptureField);

      // Registers this object for both commands; only saveCommand and backCommand are acted on.
      form.setCommandListener(this);
      this.navigator = navigator;
      this.display = display;
   }

   public final void reset()
   {
	   
   }

   /**
    * Shows the form built in setUp; it can run repeatedly and shows the same items with whatever
    * state the user last left in them.
    */
   public final void run()
   {
      display.setCurrent(form);
   }

   /**
    * Save copies every widget into AppConfig, persists it, restarts the navigator and goes back.
    * Any command other than save or back is ignored.
    */
   public final void commandAction(Command command, Displayable displayable)
   {
      if (command == saveCommand)
      {
         try 
         {    	
        	if (AppConfig.debug) { Logger.log("Starting save advanced config values"); }
			if (AppConfig.debug) { Logger.log("initial config value : >"+AppConfig.advancedFlags+"<"); }
			if (AppConfig.debug) { Logger.log("First selected index :"); }
			if (AppConfig.debug) { Logger.log("is : " + bit0Choice.isSelected(0)); }
			// the reset to the default flags is only done while debugging
			if (AppConfig.debug && AppConfig.advancedFlags.length() > 8)
			{
			   AppConfig.advancedFlags = "00803FF";
			   Logger.log("Config reset to default");
			}

			// Second debug reset case: a string beginning with "null" is replaced by the same
			// default before any bit is written.
			if (AppConfig.debug && AppConfig.advancedFlags.startsWith("null"))
			{
				   AppConfig.advancedFlags = "00803FF";
				   Logger.log("Config reset to default");
			}
			if (AppConfig.debug) { Logger.log("Config value after set : "); }
			// In debug mode bit 0 is written here once for logging and again below with the same
			// value, so the result does not change.
			if (AppConfig.debug) { AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)0,bit0Choice.isSelected(0)); }
            if (AppConfig.debug) { Logger.log("is : " + AppConfig.advancedFlags); }
            // Each setFlag receives the string returned by the previous call, so every result must
            // be reassigned to AppConfig.advancedFlags or that bit's change is lost; bits 15, 17,
            // 18, 22 and 24 are never passed here.
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)0,bit0Choice.isSelected(0));
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)10,bit10Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)1,bit1Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)2,bit2Choice.isSelected(0));                   
            if (AppConfig.debug) { Logger.log("4 done so far all good"); }
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)3,bit3Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)4,bit4Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)5,bit5Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)6,bit6Choice.isSelected(0));
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)7,bit7Choice.isSelected(0));                   
            if (AppConfig.debug) { Logger.log("Half way saving"); }
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)8,bit8Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)9,bit9Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)12,bit12Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)11,bit11Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)13,bit13Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)14,bit14Choice.isSelected(0));
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)16,bit16Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)20,bit20Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)21,bit21Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)19,bit19Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)23,bit23Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)25,bit25Choice.isSelected(0));                   
            AppConfig.advancedFlags = ConfigStore.setFlag(AppConfig.advancedFlags, (short)26,bit26Choice.isSelected(0));                   
            // getString returns the field's current text, which may be empty; it is stored as is.
            AppConfig.firstCustomValue = firstCustomField.getString();
            AppConfig.audioCapture = audioCaptureField.getString();
            AppConfig.videoCapture = videoCaptureField.getString();
            // The stored skin, menu and language are the displayed row strings, exactly as
            // listFiles and getAvailableList returned them.
            AppConfig.skin = skinChoice.getString(skinChoice.getSelectedIndex());
            AppConfig.menu = menuChoice.getString(menuChoice.getSelectedIndex());
            AppConfig.language = languageChoice.getString(languageChoice.getSelectedIndex());
            if (AppConfig.debug) { Logger.log("All values set for advanced config"); }
           
         }
         catch (Exception e)
         {
        	 // A failure partway through is only logged: assignments made before it stay in
        	 // AppConfig, and the save below still runs with that partial state.
        	 Logger.log("Exception saving advanced config : " + e.getMessage());
         }
         
         // Runs after the try block whether or not it failed, and before navigator.restart and
         // goBack, so the config is written before the navigator is restarted and this screen is
         // left.
         AppConfig.save();
         if (AppConfig.debug) { Logger.log("Advanced config saved"); }
         navigator.restart();
         navigator.goBack();
         return;
      }

      // Back leaves AppConfig with its old values, but the edits stay in the reused widgets and
      // reappear on the next run.
      if (command == backCommand) { navigator.goBack(); }
   }
}
