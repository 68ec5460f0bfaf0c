/*
 * Runs recipes on trigger events: each configured row links a trigger topic to a recipe source
 * and, optionally, a status variable. Listener callbacks put fired topics into a shared set. A
 * background loop drains that set every second, fetches each linked recipe over SOAP or HTTP GET,
 * and writes its name/value pairs to the control objects found through the process finder. Each
 * row's status variable and the service error state follow the outcome. init must build the rows,
 * listeners and trigger map before start subscribes, and stop releases the subscriptions that
 * start made. The fields currentUrl and currentStatusState are shared by the helper methods for
 * the row being processed.
 */
package com.zentevo.services.recipe;

import com.schneiderautomation.util.control.DT;
import com.schneiderautomation.util.control.FT;
import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.Topic;
import com.zentevo.orb.space.ValueListenerSupport;
import com.zentevo.services.plc.Plc;
import com.zentevo.template.AbstractService;
import com.belsaria.dataaccess.DataAccess;
import com.belsaria.dataaccess.HttpGetDataAccess;
import com.belsaria.dataaccess.IDataAccess;
import com.belsaria.dataaccess.SoapDataAccess;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Service that reads recipes from a remote source when a trigger fires and
 * writes the recipe values to the related control objects.
 */
public class RecipeService extends AbstractService {

    private final static Category cat = 
            Category.getInstance(RecipeService.class.getName()); 

    /**
     * Each statistic has a display name and a slot number, and addStatistic takes both; init seeds
     * the last-error, trigger, sent and error-counter slots.
     */
    public final static String STATISTIC_RECEIVED_MESSAGES_NAME = "Messages received";
    public final static int STATISTIC_RECEIVED_MESSAGES_NB = 3;
    public final static String STATISTIC_RECEIVED_TRIGGERS_NAME = "Trigger received";
    public final static int STATISTIC_RECEIVED_TRIGGERS_NB = 4;
    public final static String STATISTIC_SENDED_MESSAGES_NAME = "recipe sended";
    public final static int STATISTIC_SENDED_MESSAGES_NB = 5;
    public final static String STATISTIC_LAST_ERROR_NAME = "Last error";
    public final static int STATISTIC_LAST_ERROR_NB = 6;
    public final static String STATISTIC_ERROR_COUNTER_NAME = "error counter";
    public final static int STATISTIC_ERROR_NB = 7;


    /**
     * Keys read from each configured row; USER and PASSWORD are also read at service level as the
     * fallback login.
     */
    public final static String RECIPEKEY = "RECIPE_URL";
    public final static String TRIGGERKEY = "TRIGGER";
    public final static String TYPEKEY = "TYPE";
    public final static String TRIGGERUPDATEKEY = "TRIGGERUPDATE";
	public final static String TYPEUPDATEKEY = "TYPEUPDATE";
    public final static String STATUSACTIONKEY = "ACTION_STATUS";
	public final static String PROTOCOLKEY = "PROTOCOL";
    public final static String PARAMETERKEY = "PARAMETER";
	public final static String USERKEY = "USER";
	public final static String PASSWORDKEY ="PASSWORD";

    public final static String COMMENTVARKEY = "COMMENT";
    /**
     * Layout of the service configuration: WSDATA holds ROWS_COUNT and ROWS, and ROWS holds one
     * entry per row keyed "0", "1", and so on.
     */
    public final static String ROWSKEY = "ROWS";
    public final static String WSDATAKEY = "WSDATA";
    public final static String ROWSCOUNTKEY = "ROWS_COUNT";

    // value of the proptocol key
    public final static String SOAPKEY = "SOAP";
    /**
     * Values of the PROTOCOL key; a row with no PROTOCOL is fetched with HTTP GET, the same as
     * "HTTP".
     */
    public final static String HTTPKEY = "HTTP";

    // States Ctrl Objects
    public final static int READY = 0;
    public final static int INPROGRESS = 1;
    /**
     * Error codes written as decimal strings to status variables and passed to the service error
     * state; for example WRITEVALUEERROR is written as "61".
     */
    public final static int RECIPECONFERROR = 60;
    public final static int WRITEVALUEERROR = 61;
    public final static int COMMERROR = 62;
    public final static int RECIPEFILEERROR = 63;

    /**
     * Configured rows, keyed by their index as a string; both start and run read from it.
     */
    private MultiData rows;
    private int rowsCount = 0;
    /**
     * Both arrays have length rowsCount, and index i belongs to row i; stop needs the handles that
     * start stores here.
     */
    private ISubscriber[] triggerSubscriber = null;
    private TriggerListener[] triggerListener = null;
    /**
     * Topics that fired but have not yet been processed; guarded by synchronizing on the set
     * itself. A topic that fires several times between two polls is processed once.
     */
    private Set triggerTopics;
    private int nbReceivedTrigger = 0;
    private int nbSendedMessage = 0;
    /**
     * Incremented by every three-argument setError call and never reset after init.
     */
    private int TotalErrorCounter = 0;
	/**
	 * URLs whose last run failed; the service error state returns to READY only when this set is
	 * empty.
	 */
	private HashSet RecipeInError = null;
	/**
	 * URL of the row being processed; setError and ResetStatusActionValue use it implicitly, so
	 * run sets it before calling them.
	 */
	private String currentUrl = null;
	private String currentStatusState;

    private String GlobalUser;
    private String GlobalPassword;


	/**
	 * Maps trigger topic to a MultiData of recipe URL to row. Rows with the same trigger and the
	 * same URL share one entry, and the later row replaces the earlier one.
	 */
	private IMultiData assoc;

   /**
     * Init the recipe services
     */
    public void init() throws OperatingModeException, TechnicalException {

                // Exceptions here are logged and not rethrown, so init returns normally even if
                // the configuration is broken.
                try {
			addStatistic(STATISTIC_LAST_ERROR_NB, STATISTIC_LAST_ERROR_NAME, " ");
			addStatistic(STATISTIC_RECEIVED_TRIGGERS_NB, STATISTIC_RECEIVED_TRIGGERS_NAME, "0");
			addStatistic(STATISTIC_SENDED_MESSAGES_NB, STATISTIC_SENDED_MESSAGES_NAME    , "0");
			addStatistic(STATISTIC_ERROR_NB, STATISTIC_ERROR_COUNTER_NAME    , "0");
			
			// Global User and Password			
			GlobalUser = config.getString( USERKEY);
			GlobalPassword = config.getString( PASSWORDKEY);


	        MultiData d = (MultiData) config.getData(WSDATAKEY);

			// The error set and counters are created before the missing-config check, so start can
			// clear the set even when no rows were loaded.
			RecipeInError = new HashSet();
			TotalErrorCounter = 0;
			nbReceivedTrigger = 0;
			nbSendedMessage = 0;

			// Without a WSDATA block, only the last-error statistic is set; rowsCount stays 0 and
			// the return also skips super.init().
			if (d == null) {
				
				addStatistic(STATISTIC_LAST_ERROR_NB, STATISTIC_LAST_ERROR_NAME, "Service Configuration Error ");
				return;
			}

			
            // get parameters and statics
	        rowsCount = d.getInt(ROWSCOUNTKEY);
	        rows = (MultiData)d.getData(ROWSKEY);
	        triggerSubscriber = new ISubscriber[rowsCount];
	        triggerListener = new TriggerListener[rowsCount];

			// triggers setup and recipe association
	        triggerTopics = new HashSet();

			assoc = new MultiData();
			
	        for (int i = 0; i < rowsCount; i++) {
		        // A missing row index leaves line null, and the exception that follows is logged
		        // by the catch below.
		        IMultiData line = (IMultiData) rows.getData(String.valueOf(i));
				 String topicTrigger = line.getString(TRIGGERKEY);
				 String associatedRecipe = line.getString(RECIPEKEY);

				// Groups rows by trigger. Example: rows 0 and 1 both have TRIGGER "a/b" with URLs
				// u1 and u2, giving assoc["a/b"] = {u1: row0, u2: row1}, so one firing of "a/b"
				// runs both recipes.
				MultiData t = (MultiData)assoc.getData(topicTrigger);
				if (t == null){
					t = new MultiData();
					assoc.setData(topicTrigger, t);
				}
				t.setData(associatedRecipe, (IData) line);

	            // Each row has its own listener even when topics are shared, because each listener
	            // keeps its own last value, quality and type.
	            triggerListener[i] = new TriggerListener();

	        }
            super.init();

        } catch (Exception e) {

            cat.error(" Init :" + e.getMessage(), e);
        }
        if (cat.isDebugEnabled()) {
            cat.debug("Ending Recipe.init()");
        }
    }

    /**
     * Subscribes the triggers and resets the action status variables
     * 
     */
    public void start() throws OperatingModeException, TechnicalException {

        try {
            // super.start() runs before the per-row work, and clearing the error set forgets
            // failures from an earlier run.
            super.start();
			RecipeInError.clear();
            // subscribe each trigger, each time value change, valueChange method in triggerListener
            // class is called
            for (int i = 0; i < rowsCount; i++) {

                IMultiData line = (IMultiData) rows.getData(String.valueOf(i));
                // an instance of trigger listener is different for each row
                triggerListener[i].setType(line.getString(TYPEKEY));
                // The subscription handle is kept per row so stop can unsubscribe it.
                triggerSubscriber[i] =
                    TFProcess
                        .getProcess()
                        .getChannel()
                        .subscribe(line.getString(TRIGGERKEY), triggerListener[i]);

				// set the status actionto READY					
				String action = line.getString(STATUSACTIONKEY);
                IService serviceAction = null;
                try {

                        // Rows without ACTION_STATUS are skipped here. A failed access only
                        // records the last-error statistic, and the loop goes on with the next
                        // row.
                        if (action != null) {
                            serviceAction = getService(action);
							// getService finds the device from the control topic, and
							// controlNameOfControl gives the control's name within that device.
							serviceAction.setStringValue( Topic.controlNameOfControl(action) , Integer.toString(READY));
						}

                } catch (Exception e) {
                    cat.error(e.getMessage());
					addStatistic(STATISTIC_LAST_ERROR_NB, STATISTIC_LAST_ERROR_NAME,
				        line.getString(RECIPEKEY) + " Status Variable not accessible :"+action +" "+e.getMessage());

                }        
            }

            // Resolves to the inherited single-argument setError, not the three-argument overload
            // below.
            setError(INPROGRESS);
        } catch (RuntimeException e) {
            cat.error("Error in start()", e);
            throw e;
        }

    }

    /** 
     * Unsubscribes the triggers and stops the service
     */
    public void stop() throws OperatingModeException, TechnicalException {

        try {
            // Uses the handles stored by start, one per configured row.
            for (int i = 0; i < rowsCount; i++) {             
                TFProcess.getProcess().getChannel().unSubscribe(triggerSubscriber[i]);
            }
            super.stop();
            setError(READY);
            if (cat.isDebugEnabled()) {
                cat.debug("Ending Recipe.stop()");
            }
        } catch (RuntimeException e) {
            cat.error("Error in stop()", e);
            throw e;
        }
    } // end of stop

    /**
     * Wait for a trigger to write values to control objects related with the recipe
     * 
     */
    public void run() {
        //Prepare Variables
        String mess = null;
       	IDataAccess da = null;
        String status = null;
        String user = null;
        String passw = null;

        try {
            // Polls once a second instead of waking on each trigger, so topics queued during a
            // pass are handled together in the next one.
            while (!super.stopThread) {
                try {
                    // An interrupt ends the thread only when stopThread is set; otherwise the loop
                    // goes on to poll.
                    Thread.sleep(1000); // loop every 1s PERIOD
                } catch (InterruptedException e) {
                    //ForcedWake up, stop thread if occurs and normal state
                    if (super.stopThread)
                        return;
                }

                // get all trigger topic and clear cache
				String[] tmpTopic = getTriggerTopicsAndClear();
				// Null means nothing was queued since the last poll.
				if (tmpTopic == null )
					continue;
				
				if (cat.isDebugEnabled()) {
		            cat.debug("Thread processing for "+tmpTopic.length+" topics"  );
				}
				for(int t =0; t < tmpTopic.length; t++){
					String currentTopic = tmpTopic[t];
		            if (cat.isDebugEnabled()) {
		                cat.debug("Thread processing for trigger with topic " + currentTopic);
		            }
					// Every queued topic came from a subscribed row, so it has a group in assoc.
					IMultiData associated = (IMultiData)assoc.getData( currentTopic);
					Map list = associated.getMap();
					
					IMultiData line = null;
					// Rows of one trigger run one after another; an exception in one row is caught
					// per row and the next row still runs.
					Iterator iter = list.values().iterator();
					while(iter.hasNext()){

						line = (IMultiData) iter.next();
						
	                	currentUrl = line.getString(RECIPEKEY);
						status = line.getString(STATUSACTIONKEY);
						// An empty ACTION_STATUS is treated as absent, so no status variable is
						// read or written for that row.
						status = (status == null || status.equals(""))? null:status;
						user = line.getString(USERKEY);
						// The fallback replaces both values whenever the row has no USER, even if
						// the row has its own PASSWORD.
						passw = line.getString(PASSWORDKEY);
						// A row with no login of its own uses the service's
						if (user == null) { user = GlobalUser; passw = GlobalPassword; }
   		 
		                try {		 
                    		if (cat.isDebugEnabled()) {
                        		cat.debug("Begin recipe "+ currentUrl);
                    		}

							// Keeps the status value from before the run in the shared field.
							currentStatusState = getStatusActionValue(status);

							// setExError always throws, so a row without a URL goes straight to
							// the catch below.
							if (currentUrl == null){
								setExError(RECIPECONFERROR , "EMPTY URL", status);
							}

							// Example: PROTOCOL "SOAP" selects SoapDataAccess; no PROTOCOL or
							// "HTTP" selects HttpGetDataAccess; any other value records
							// RECIPECONFERROR and throws.
							String protocol = line.getString(PROTOCOLKEY );
							if (protocol == null ){
								da = new HttpGetDataAccess( currentUrl, user, passw);				
							}
							else if (protocol.equals(SOAPKEY)){
								da  = new SoapDataAccess(currentUrl, user, passw);
							}
							else if (protocol.equals(HTTPKEY)){
								da  = new HttpGetDataAccess( currentUrl, user, passw);
							}
		                    else {
								setExError(RECIPECONFERROR , "Protocol not supported", status);
		                    }


                            // A read failure becomes COMMERROR, and setExError throws, ending this
                            // row.
                            try {
                                if (da != null )
                                    mess = da.readString();
                            } catch (IOException ioe) {
								setExError(COMMERROR, ioe.getMessage(), status);
                                cat.error(ioe);
                            }

                            // A non-null recipe text is parsed and written. Null records
                            // RECIPEFILEERROR and throws.
                            if (mess != null) {
                                if (cat.isDebugEnabled()) {                                    
                                    cat.debug("Read ws message value of " + currentUrl);
                                }
                                
                                // The argument is a String, so this calls the parsing overload,
                                // not the Hashtable one.
                                sendValueToCtrlObjects(mess, status);
                            } else {
								setExError(RECIPEFILEERROR, " Recipe File null", status);
                            }

						}

					catch  (Exception anye) {
						// setError has already incremented TotalErrorCounter, so the statistic
						// shows the count including this failure.
						addStatistic(STATISTIC_LAST_ERROR_NB , STATISTIC_LAST_ERROR_NAME, anye.getMessage() );
						addStatistic(STATISTIC_ERROR_NB , STATISTIC_ERROR_COUNTER_NAME, Integer.toString( TotalErrorCounter) );
						cat.error(anye);
						continue;
							
					}
				} // end while iter
				} // end for

			}// end while
	    } // end try
		catch (Exception anye2) {
            // Any exception that escapes the per-row catch ends the run loop after it is logged.
            cat.error(anye2);
		}
    } // end Run method

    /**
     * Look if there is new topics to process
     */
    private String[] getTriggerTopicsAndClear() {
        // The empty check is made outside the lock as a quick exit; an item added just after it is
        // picked up on the next poll.
        if (triggerTopics == null || triggerTopics.size() == 0) {
            return null;
        }
        String[] tmpTopic = null;
        // Copying and clearing under one lock means a topic added by a listener cannot slip in
        // between toArray and clear and be lost.
        synchronized (triggerTopics) {
            tmpTopic = (String[]) triggerTopics.toArray(new String[0]);
            triggerTopics.clear();
        }
        
        return tmpTopic;
    }


    /**
     * Writes the state to the status variable, marks the current recipe as in error
     * and sets the service error state.
     */
    public void setError(int state, String comment, String status ) throws Exception {
		IService serv= null;

		// Writes the state only when a status topic is given and its service is found; otherwise
		// only the error set, service state and counter change.
		if (status != null && ( serv = getService(status)) != null ){
			serv.getStringValue(Topic.controlNameOfControl(status));
        	serv.setStringValue( Topic.controlNameOfControl(status),Integer.toString( state));
		}

        // Marks the current recipe as failed; the set ignores a URL that is already present.
        if (!RecipeInError.contains(currentUrl))
			RecipeInError.add(currentUrl);
			
		// The service error state is always set to the latest failing state, whichever recipe
		// failed.
		super.setError( state);

        TotalErrorCounter ++;
    } // end setError()

    /**
     * Sets the error state and throws an exception with the comment as message.
     */
    public void setExError(int state, String comment, String status ) throws Exception {
        // Records the error and then throws with the comment as message; in run, that message
        // becomes the last-error statistic.
        setError( state ,comment,status);
        throw new Exception(comment);
    }


    /**
     * Finds the service owning the given control topic.
     */
    private IService getService(String topic) throws Exception {
        // Converts the control topic to its device topic and looks up the device object through
        // the process finder.
        return (IService) TFProcess.getProcess().getFinder().getObject(Topic.deviceTopicOfControl(topic));
    } // end getServiceobjects

    /**
     * Sets the status variable to INPROGRESS and returns its previous value.
     */
    private String setStatusInProgress(String status) throws Exception {
        IService controlObject = null;
       String tmpState = null;
        // A null status returns null without any access. An access failure is reported as
        // WRITEVALUEERROR with a null status, so no status variable is written for it.
        if (status != null) {
		    try {
                if ((controlObject = getService(status)) != null) {
                    tmpState = controlObject.getStringValue(Topic.controlNameOfControl(status));
                    controlObject.setStringValue( Topic.controlNameOfControl(status), Integer.toString( INPROGRESS));
                }
            } catch (Exception anye4) {
                setExError(WRITEVALUEERROR, "Action Status access error " + anye4.getMessage(), null);
            }
		}
        
        return tmpState;
    } // end setStatusInProgress()

    /**
     * Reads the current value of the status variable.
     */
    private String getStatusActionValue(String status) throws Exception {
        String value = null;
        IService controlObject = null;

        // Returns null when no status is configured or no service is found for it.
        if (status != null && (controlObject = getService(status)) != null)
            value = controlObject.getStringValue( Topic.controlNameOfControl(status));
        return value;
    } // end getStatusActionValue()

    /**
     * Resets the status variable to READY and clears the error state of the current recipe.
     */
    private void ResetStatusActionValue(String status) throws Exception {
        IService controlObject = null;

        //Reset ctrlobjet state
        if (status != null) {

          	try {
          		if ( (controlObject = getService( status)) != null) {
            		// currentStatusState is updated only after a successful write.
            		controlObject.setStringValue(  Topic.controlNameOfControl(status), Integer.toString( READY));
					currentStatusState = Integer.toString( READY);
				}
			} catch (Exception anye4) {
                setExError(WRITEVALUEERROR, "Action Status access error " + anye4.getMessage(), null);
            }
		}

		// remove current file from error pool
		if (RecipeInError.contains(currentUrl))
			RecipeInError.remove(currentUrl);

		// set general status to READY if no errior for this service
		if( RecipeInError.isEmpty()){
            // Example: u1 and u2 both failed; a good run of u1 leaves the service in error, and a
            // later good run of u2 empties the set and restores READY.
            super.setError(READY);
		}
        
    } // end ResetStatusActionValue()

    /**
     * Trigger listener that queues its topic when the configured trigger condition is met
     * 
     */
    private class TriggerListener extends ValueListenerSupport {

        // last trigger value received
        double value;
        /**
         * Edge triggers stay off until a value with quality 1 has arrived; value starts at 0.0.
         */
        boolean firstGoodValueArrived; 
        /**
         * Starts at 1, so for a row whose type is not NY, RE or FE, a first value with quality 0
         * already fires.
         */
        int quality = 1;
        String mType ;

        public void setType(String t) {
            mType = t;
        }

        /**
         * Set the first (timestamp) current value of trigger attribute
         */
        public void initValueChange(IData data, String topic) {
            // The initial value goes through the same logic. Before any good value, the edge types
            // only record it and do not fire.
            if (cat.isDebugEnabled()) {
                cat.debug("Receiving init value change with topic " + topic);
            }
            valueChange(data, topic);
        }

        /**
         * Action when receiving new trigger value
         */
        public void valueChange(IData data, String topic) {
            boolean isTriggered = false;

            double newValue = data.getDouble();
            if (cat.isDebugEnabled()) {
                cat.debug("Receiving trigger with topic " + topic);
            }

            if (cat.isDebugEnabled()) {
                cat.debug(
                    "Old Value: " + value + " New value: " + newValue + "firstgood:" + firstGoodValueArrived);
            }

            // test if trigger as change AND is correct with reception
            if (mType.equals("NY")) {
                // NY fires on any change of the value.
                if ((newValue != value) && firstGoodValueArrived) {
                    isTriggered = true;
                }

            } else if (mType.equals("RE")) {
                // RE fires on a rise; for example, 0 then 1 fires, while 1 then 0 or 1 then 1 does
                // not.
                if (newValue > value && firstGoodValueArrived) {
                    isTriggered = true;
                }
            } else if (mType.equals("FE")) {
                // FE fires on a fall, the mirror of RE.
                if (newValue < value && firstGoodValueArrived) {
                    isTriggered = true;
                }
            } else if (data.getQuality() == 0 && quality == 1) {
                isTriggered = true;
            }

            // Save new Info
            value = newValue;
            // State is saved after the test, so the next call compares against this value. The
            // first good value sets the flag only after its own test, so it never fires an edge.
            quality = data.getQuality();
            if (data.getQuality() == 1)
                firstGoodValueArrived = true;

            // put topic on queue for it caller to process
            synchronized (triggerTopics) {
                // Uses the same lock as getTriggerTopicsAndClear. The trigger counter counts every
                // firing, even when the topic is already queued.
                if (isTriggered) {
                    cat.debug("trigger add");
                    triggerTopics.add(topic);
                    addStatistic(STATISTIC_RECEIVED_TRIGGERS_NB, STATISTIC_RECEIVED_TRIGGERS_NAME, Long.toString(++nbReceivedTrigger));
                    cat.debug("trigger end add");
                }
            }

        } // end valueChange
    } // end class TriggerListener

    /**
     * Writes the topic/value pairs of the table to the control objects.
     */
    private void sendValueToCtrlObjects(Hashtable hashMess,  String status) throws Exception       {
        
        //Prepare Variables
        long currentTime = 0;
       	IService controlObject = null;
        boolean sended = false;
		boolean isError = false;
		String currentTopic = null;
		String errorMsg = null;
		String mess = null;
		String target = null;

        // A failure to set the status to in-progress is ignored, and the writes still run.
        try {

            // set status action==1 (INPROGRESS)
            currentStatusState = setStatusInProgress(status);
            if (cat.isDebugEnabled()) {                                 
                cat.debug("recipe: " + status +" state="+currentStatusState); 
            }
    
        }
        catch (Exception e){  
        }

        currentTime = System.currentTimeMillis();
		// message pair, Value - target, setpoint name
        Enumeration e = hashMess.keys();

        // Each key is a target control topic, and its entry is the string value to write.
        while (e.hasMoreElements()) {
            try {
                target = (String) e.nextElement();
                mess = (String) hashMess.get(target);

			    // A target with no service throws and is counted as a write error. The remaining
			    // keys are still written.
			    controlObject = getService(target);

                if (controlObject == null) {
                    throw new Exception();
                }

                currentTopic = Topic.controlNameOfControl(target);
                currentTime = System.currentTimeMillis();


				// Values for a service whose config type is "plc" are checked with testType before
				// writing. A failed check is rethrown and caught below as a write error for that
				// target.
				if ( controlObject.getConfig().getString("type").equals("plc")  ){
					try {
						testType( ((Plc)controlObject).getConfData( currentTopic).getString(TYPEKEY ), mess);
					
					} catch ( Exception e1){
						cat.error(e1.getMessage());
						throw new RuntimeException (e1.getMessage());
					}

				}
                controlObject.setStringValue( currentTopic, mess);
                sended = true;

            } catch (Exception mmee) {
                isError = true;
                // Only the last failing target is kept in the message.
                errorMsg = new StringBuffer().append( target).append(" writing error").toString();
				cat.error( mmee.getMessage());

            }
        } // END writing section

		// The sent counter goes up once per call if at least one write succeeded, not once per
		// value.
		if( sended){ 
            addStatistic(STATISTIC_SENDED_MESSAGES_NB, STATISTIC_SENDED_MESSAGES_NAME, Long.toString(++this.nbSendedMessage));
        }

        // there's an error during writing data
        if (isError) {
            // Any failed write makes the whole recipe an error and throws. Only a fully successful
            // pass resets the status to READY.
            setExError(WRITEVALUEERROR, errorMsg, status);
        } else{
            ResetStatusActionValue(status) ;
        }
    
    }

    /**
     * Parses the recipe file and writes each name/value pair to the control objects.
     */
	private void sendValueToCtrlObjects(String file,  String status) throws Exception {
        
        //Prepare Variables
        long currentTime = 0;
       	IService controlObject = null;
        boolean sended = false;
		String currentTopic = null;
		// Stays RECIPECONFERROR unless a parse or write step sets another code; the write loop and
		// the readTable check below both set one.
		int errorState = RECIPECONFERROR;
		String errorMsg = null;
		String target = null;
		String value = null;
		// XML File parsing 
        DataAccess dAccess = new DataAccess();

		long totalProcess = 0L;

        currentTime = System.currentTimeMillis();


        // A failure to set the status to in-progress is ignored, and the parse still runs.
        try {
        // set recipe activation status
            long intime = System.currentTimeMillis();
            currentStatusState = setStatusInProgress(status);
            intime = System.currentTimeMillis() - intime;

            if (cat.isDebugEnabled()) {                                 
                cat.debug("recipe: " + status +" state="+currentStatusState); 
            }

            
        } catch (Exception e){  
        }

		// take time here
        currentTime = System.currentTimeMillis();

		boolean writeOK = true; 
		
		// The whole recipe text is handed to the parser before any table or entry is read.
		dAccess.setBuffer(file);        

		// A missing table marks the recipe as a file error, but the entry loop below still runs.
		try {
            if ( dAccess.readTable() == null) throw
                (new Exception("Table Tag missing"));
        } catch (Exception anye) {
            writeOK = false;                
            errorState = RECIPEFILEERROR;
        }        
		
        
		// Reads entries until readData returns null. A missing name or value stops the loop as a
		// format error, and entries written before it stay written.
		while (true) {
			try {
				if (dAccess.readData() == null)
					break;

				target  = dAccess.readNextName();
				if ( target == null) throw (new Exception("Name Tag missing"));
			
				value= dAccess.readNextValue();
				if ( value == null) throw (new Exception("Value Tag missing"));
			} catch (Exception anye) {
				writeOK = false;
				errorState = RECIPEFILEERROR;
				errorMsg = " XML-DA file format error :" + anye.getMessage();
				break;
			}

			// A failed write does not stop the loop. The last failing target sets the message, and
			// a later format error replaces WRITEVALUEERROR with RECIPEFILEERROR.
			try{
                controlObject = getService(target);


                if (controlObject == null) {
					throw new Exception();
				}

                // write it
                currentTopic = Topic.controlNameOfControl(target);
                currentTime = System.currentTimeMillis();
                controlObject.setStringValue( currentTopic, value);
                sended = true;
				
                // Adds up only the time spent in the setStringValue calls.
                totalProcess += System.currentTimeMillis() - currentTime;

            } // end writing section 
            catch (Exception mmee) {

                writeOK = false;
                errorState = WRITEVALUEERROR;
                errorMsg = new StringBuffer().append( target).append(" writing error").toString();
				cat.error( mmee.getMessage());
            }
			
        } // end while

		// Counts once per recipe if at least one entry was written.
		if( sended){ 
            addStatistic(STATISTIC_SENDED_MESSAGES_NB, STATISTIC_SENDED_MESSAGES_NAME, Long.toString(++this.nbSendedMessage));
		}

		// set the error state if parsing or writing failed, otherwise reset the status action
		if (!writeOK){
			cat.error( errorMsg);
            // Throws, so run's per-row catch records the message as the last error.
            setExError(errorState, errorMsg, status);
		} else {
			ResetStatusActionValue(status) ;
		}
    
    }

    /**
     * Checks that a value can be parsed for the given control data type.
     */
	void testType( String type, String value) throws Exception {
	// The type name is converted by DT.toDT, and the switch below works on that short code.
	short ctrlType = DT.toDT(type);
	int valType; 


		// map the control data type to the value format used for parsing
		switch ( ctrlType){
		// Each code picks a value format, and some codes also replace ctrlType before parsing. For
		// example, code 22 is parsed with valType 2 and ctrlType 5; any unlisted code uses valType
		// 2 with its own ctrlType.
		case 1 :
			valType = 1;
			break;
		case 8: 
			valType = 5;
			break;
		case 10: 
			valType = 7;
			break;
		case 14:
		case 15:
		case 16:
			valType = 8;
			break;
		case 21:
			ctrlType = 3; 
			valType = 2;
			break;
		case 22:
			ctrlType = 5;
			valType = 2;
			break;
		case 23:
			ctrlType = 7;
			valType = 2;
			break;
		case 25:
			ctrlType = 1;
			valType = 1;
			break;
		default : 
			valType = 2;
			break;

		}
		try {
			// Code 9 skips the check. For other codes, a null result or any exception becomes an
			// Exception whose message names the value and the type name.
			if (ctrlType != 9)
				if (FT.parseValue(value, valType, ctrlType) == null  ) throw ( new Exception() ) ;
		} catch (Exception anye){
			throw ( new Exception(new StringBuffer( "Invalid write Value : ").append(value).append("for Type: ").append(type).toString() ) ) ;
		}


	} 

    
} // end class Recipe
