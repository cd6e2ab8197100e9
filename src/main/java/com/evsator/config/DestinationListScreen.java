/*
 * Lists the saved destinations from AppConfig.destinations as an exclusive choice and lets the
 * user pick one for the route flow or delete one; deletions are written straight back to
 * AppConfig. setUp only stores display and navigator; the form and its rows are built lazily on
 * the first run and reused afterwards.
 */
package com.evsator.config;

import com.evsator.nav.Destination;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class DestinationListScreen
implements Screen, Runnable, CommandListener, ItemStateListener
{
   private static final Command selectCommand = new Command(Translation.get(115), Command.OK, 0);
   private static final Command backCommand = new Command(Translation.get(1), Command.CANCEL, 2);
   private static final Command deleteCommand = new Command(Translation.get(116), Command.ITEM, 2);

   private Form form = null;
    private Display display;
    private NavController navigator;
    private ChoiceGroup destinationChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
    private Destination[] destinations = null;
    
    /**
     * Public so it can be read after advanceRouteFlow; it keeps its last value and is null until a
     * selection is made.
     */
    public Destination selectedDestination = null;


   public final void setUp(Display display, NavController navigator)
   {
        this.navigator = navigator;
        this.display = display;
   }

    public final void reset()
     {

     }

   public final void run()
   {
	   // Built only once, so later runs reuse the form and its rows; Select is offered only if
	   // loading produced at least one row.
	   if (form == null)
	   {
		  form = new Form(Translation.get(117));
		  form.addCommand(backCommand);
		  form.addCommand(deleteCommand);
	      form.setCommandListener(this);
	      form.setItemStateListener(this);
	      
	      if (loadDestinations() > 0) { form.addCommand(selectCommand); }
	      form.append(destinationChoice);
	   }
       display.setCurrent(form);
  
   }
    
   /**
    * Parses AppConfig.destinations, passing 10 to parseList, and appends one row per non-null
    * entry, with an empty label when the name is null; it returns the row count. On an exception
    * it logs in debug mode and returns the rows added so far.
    */
   private int loadDestinations()
   {
	   int rows = 0;
	   try
	   {
		   destinations = Destination.parseList(AppConfig.destinations, 10);
	       if (destinations == null)
	       {
	    	   	return rows;
	       }
           for (int j = 0; j < this.destinations.length; j++)
           {
         	  if (destinations[j] != null)
         	  {
         		  if (destinations[j].name != null)
         		  {
         	             this.destinationChoice.append(this.destinations[j].name, null);
         	             rows = rows + 1;
         		  }
         		  else
         		  {
         	             this.destinationChoice.append("", null);
         	             rows = rows + 1;
         		  }
         	  }
           }

	   }
	   catch (Exception e)
	   {
		   if (AppConfig.debug) { com.evsator.tiles.Logger.log("Exception while showing destinationlist : " + e.getMessage()); }
	   }
	   return rows;
   }

   public final void itemStateChanged(Item item) {}

   public final void commandAction(Command command, Displayable displayable)
   {
      if (command == selectCommand)
      {
         // The row index is used directly as the array index; with no row left nothing is chosen.
         if (destinationChoice.getSelectedIndex() < 0) { return; }
         selectedDestination = destinations[destinationChoice.getSelectedIndex()];
         navigator.advanceRouteFlow();
         return;
      }

      if (command == deleteCommand)
      {

    	  // With no selection the index is -1, so no entry is skipped and the list is stored
    	  // unchanged.
    	  int destinationtoremove = destinationChoice.getSelectedIndex();

    	  // copy all other entries; the new array keeps the old length
    	  Destination[] remaining = new Destination[destinations.length];
    	  int count = 0;
    	  // Example: with three entries and index 1 deleted, remaining becomes d0, d2, null and
    	  // count ends at 2; the trailing null gets no row on reload.
    	  for (int j = 0; j < destinations.length; j++)
    	  {
    		  if (j != destinationtoremove) { remaining[count++] = destinations[j]; }
    	  }
    	  destinations = remaining;
    	  AppConfig.destinations = Destination.formatList(this.destinations);
    	  AppConfig.save();
    	  // Rows are cleared before reloading so the list is not appended twice.
    	  destinationChoice.deleteAll();
     	  loadDestinations();
          return;
      }
       if (command == backCommand) { navigator.goBack(); }
   }

}
