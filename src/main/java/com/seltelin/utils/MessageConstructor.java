/*
 * Turns monitoring events into localized notification text: long and short messages, mail
 * subjects, remote-management and event-log notices, and SNMP traps. The SMCPEvent overloads
 * unpack an event into plain fields and pass them to the field-based builders. Those builders pick
 * a resource-bundle template by event type and resource type, then fill its placeholders through
 * substatuteValues. Instance builders use the bundle and IP-display flag cached at construction,
 * while the static builders load both again on every call. Most messages begin with a host and/or
 * IP prefix, and the IP is replaced by an empty string when the notificationsDisplayIp property
 * turns display off.
 */
package com.seltelin.utils;

import com.seltelin.agent.Slot;
import com.seltelin.config.FilesystemSyamProperties;
import com.seltelin.i18n.I18nDate;
import com.seltelin.i18n.LocaleKeys;
import com.seltelin.i18n.ModeResourceBundle;
import com.seltelin.smc.ProductMode;
import com.seltelin.smcp.SMCPEvent;
import com.seltelin.snmp.SyamSnmpTrap;

import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;

public class MessageConstructor {
	
	/**
	 * Bundle cached for this instance with the locale current at construction; later locale
	 * changes reach only the static methods, which load a fresh bundle each call.
	 */
	private ModeResourceBundle m_resourceBundle;
	/**
	 * Cached result of getIpDisplayProperty; when false, the instance builders replace the IP with
	 * an empty string before formatting.
	 */
	private boolean displayIp;
	
	/**
	 * Reads the bundle and the IP-display property once, so a long-lived instance keeps those
	 * values even if the property or locale changes later.
	 */
	public MessageConstructor() {
		m_resourceBundle = getResourceBundle();
		displayIp = getIpDisplayProperty();
	}
	
	/**
	 * Reads notificationsDisplayIp from the filesystem properties on every call, with no caching.
	 * A missing property keeps the default of true. Boolean.parseBoolean yields true only for a
	 * case-insensitive "true", so a value such as "yes" or "1" turns display off.
	 */
	public static boolean getIpDisplayProperty() {
		boolean displayIp = true;
		
		String displayIpProperty;
		try {
			displayIpProperty = new FilesystemSyamProperties().getProperty("notificationsDisplayIp");
			if (displayIpProperty != null)
				displayIp = Boolean.parseBoolean(displayIpProperty);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return displayIp;
	}
	
	/**
	 * Unpacks the event into the field-based long builder, including the extra numeric and string
	 * parameters that only some event types read.
	 */
	public String makeLongMessage(SMCPEvent event) {
		return makeLongMessage(
			event.getHostname(),
			event.getIP(),
			event.getEvType(),
			event.getEvResType(),
			event.getEvDescr(),
			event.getEvCurrentValue(),
			event.getEvLevel(),
			event.getEvThresholdValue(),
			event.getEvResHealth(),
			event.getEvExtraParam1(),
			event.getEvExtraParam2(),
			event.getEvExtraStringParam1());
	}

	/**
	 * The trap timestamp is the moment of this call in milliseconds since the epoch, not a time
	 * carried by the event.
	 */
	public SyamSnmpTrap makeSyamSnmpTrap(SMCPEvent event) throws UnknownHostException {
		Date date = new Date();
		
		return makeSyamSnmpTrap(
				event.getHostname(),
				event.getIP(),
				event.getEvDescr(),
				event.getEvCurrentValue(),
				event.getEvType(),
				event.getEvLevel(),
				event.getEvResType(),
				date.getTime(),
				event.getEvThresholdValue(),
				event.getEvResHealth(),
				event.getEvExtraParam1(),
				event.getEvExtraParam2(),
				event.getEvExtraStringParam1());
	}

	/**
	 * The short form takes no hostname and no extra parameters, so only the IP, type codes,
	 * description, values, level and health reach the text.
	 */
	public String makeShortMessage(SMCPEvent event) {
		return makeShortMessage(
			event.getIP(),
			event.getEvType(),
			event.getEvResType(),
			event.getEvDescr(),
			event.getEvCurrentValue(),
			event.getEvLevel(),
			event.getEvThresholdValue(),
			event.getEvResHealth());
	}

	/**
	 * Builds long (non-SNMP) event messages
	 * @param hostname
	 * @param ip
	 * @param evType
	 * @param evResType
	 * @param evDescr
	 * @param currentValue
	 * @param level
	 * @param thresholdValue
	 * @param resHealth
	 * @param extraParam1 (User param 1)
	 * @param extraParam2 (User param 2)
	 * @param extraStringParam1 (String param 1)
	 * @return String of generated message
	 */
	public String makeLongMessage(String hostname, String ip, int evType, int evResType, String evDescr,
			int currentValue, int level, int thresholdValue, int resHealth,
			int extraParam1, int extraParam2, String extraStringParam1) {
		
		// ip is a local copy, so blanking it here changes only this message and never the caller's
		// value.
		if (!displayIp)
			ip = "";
		
		// The I18nDate built with no arguments formats the current time in the active locale, so
		// each message is stamped when it is built.
		StringBuffer msg = new StringBuffer();
		I18nDate d = new I18nDate();
		String formattedDate = d.toString();
		
		// With no hostname the prefix is the IP and a space, without a date; otherwise it reads
		// "host (ip) date: ", which becomes "host () date: " when IP display is off.
		if (null == hostname) {
			msg.append(ip + " ");
		} else {
			msg.append(hostname + " (" + ip + ") " + formattedDate + ": ");
		}

        // Configuration-change events: the resource type picks an asset template. An evResType
        // outside 1 to 10 appends nothing, leaving only the prefix.
        if( evType == 5 ) //Configuration change
        {
            Object [] messageArgs;
            
            switch( evResType )
            {
                case(1):
                {
                	// Each Object array is matched to placeholders by position, so the first
                	// placeholder in the template text receives the first element whatever digit
                	// sits inside its braces.
                	messageArgs = new Object[] {
                			new Integer(currentValue),
                			new Integer(thresholdValue)
                	};
                	
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_cpu_num_long")) );
                    break;
                }
                case(2):
                {
                	messageArgs = new Object[] {
                			new Integer(currentValue),
                			new Integer(thresholdValue)
                	};
                	
                    msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_cpu_speed_long")) );
                    break;
                }
                case(3):
                {
                	// Memory size passes the description, the current and threshold values, then
                	// extraParam1 and extraParam2, so the template needs five placeholders in that
                	// order.
                	messageArgs = new Object[] {
                			evDescr,
                			new Integer(currentValue),
                			new Integer(thresholdValue),
                			new Integer(extraParam1),
                			new Integer(extraParam2)
                	};
                	
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_memory_size_long")) );
                    break;
                }
                case(4):
                {
                	messageArgs = new Object[] {
                			evDescr,
                			new Integer(currentValue),
                			new Integer(thresholdValue)
                	};
                    msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_memory_speed_long")) );
                	
                    break;
                }
                case(5):
                {
                	// Slot values are numeric codes turned into lower-case text by
                	// Slot.getCurrentUseString before insertion.
                	messageArgs = new Object[] {
                			evDescr,
                			Slot.getCurrentUseString(currentValue).toLowerCase(),
                			Slot.getCurrentUseString(thresholdValue).toLowerCase()
                	};

                    msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_slot_long")) );
                    break;
                }
                case(6):
                {
                	messageArgs = new Object[] {
                			evDescr
                	};
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_change_add_long")) );
                    break;
                }
                case(7):
                {
                	messageArgs = new Object[] {
                			evDescr
                	};
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_change_remove_long")) );
                    break;
                }
                case(8):
                {
                	// Unlike case 3, threshold comes before current and extraParam2 before
                	// extraParam1, so the added-memory template sees its values in that order.
                	messageArgs = new Object[] {
                			evDescr,
                			new Integer(thresholdValue),
                			new Integer(currentValue),
                			new Integer(extraParam2),
                			new Integer(extraParam1)
                	};
                	
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_memory_added_long")) );
                    break;
                }
                case(9):
                {
                	// Same argument order as case 8: threshold, current, extraParam2, extraParam1.
                	messageArgs = new Object[] {
                			evDescr,
                			new Integer(thresholdValue),
                			new Integer(currentValue),
                			new Integer(extraParam2),
                			new Integer(extraParam1)
                	};
                	
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_memory_removed_long")) );
                    break; 
                }
                case (10):
                {
                	// The only configuration case that reads extraStringParam1; it fills the
                	// second placeholder after the description.
                	messageArgs = new Object[] {
                			evDescr,
                			extraStringParam1
                	};
                	
                    msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_appdeflog")) );
                    break;
                }
            }
        }
        else if( evType == 6 )
        {
        	// Removable-device events put the threshold value in the second placeholder, after the
        	// description.
        	Object [] messageArgs = new Object[] {
        			evDescr,
        			new Integer(thresholdValue)
        	};
        	
            msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_removable_device_long")) );
        }
        else if (evType == 16)
        {
            // Test notifications append only the bracketed test label after the prefix; the event
            // fields are ignored.
            msg.append("[" + m_resourceBundle.getString("message_notifications_test") + "] ");
        }

        else if (evType == 7) {
            // A current value of 0 selects the user-cancel text; any other value, including
            // negatives, selects the application-cancel text. The description follows after a
            // space.
            if (currentValue == 0) {
                msg.append(m_resourceBundle.getString("message_advpower_user_cancel"));
            } else {
                msg.append(m_resourceBundle.getString("message_advpower_app_cancel"));
            }

            msg.append(" ");
            msg.append(evDescr);
        }
        else if(evType == 8)
        {
            // Configurable alerts choose a template by resource type; a resource type other than
            // the four listed appends nothing.
            if( evResType == 12288 ) // process alert
            {
            	Object [] messageArgs = new Object[] {
            			evDescr
            	};

                msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_configurable_proc_alert_long")) );
            }
            else if ( evResType == 8192 ) // service alert
            {
            	Object [] messageArgs = new Object[] {
            			evDescr
            	};

                msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_configurable_svc_alert_long")) );
            }
            else if ( evResType == 16384 ) // text log alert
            {
            	Object [] messageArgs = new Object[] {
            			evDescr
            	};

                msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_configurable_txt_log_alert_long")) );
            }
            else if ( evResType == 20480 ) // event log alert
            {
            	Object [] messageArgs = new Object[] {
            			evDescr
            	};

            	// For event-log alerts, extraParam1 values 1, 2 and 3 replace the description with
            	// the localized log name; any other value keeps evDescr as the argument.
            	switch( extraParam1 )
                {
            		case 1:
            		{
            			messageArgs[0] = m_resourceBundle.getString("message_configurable_ev_log_app");
            			break;
            		}
            		case 2:
            		{
            			messageArgs[0] = m_resourceBundle.getString("message_configurable_ev_log_scty");
            			break;
            		}
            		case 3:
            		{
            			messageArgs[0] = m_resourceBundle.getString("message_configurable_ev_log_sys");
            			break;
            		}
                }

                // currentValue picks the outcome template: 0 plain, 1 saved, 2 failed, 3 user. Any
                // other value drops the template and appends the description as it stands.
                if( currentValue == 0 )
                {
                    msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_configurable_ev_log_alert_long")) );
                }
                else if( currentValue == 1 )
                {
                    msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_configurable_ev_log_alert_long_saved")) );
                }
                else if( currentValue == 2 )
                {
                    msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_configurable_ev_log_alert_long_failed")) );
                }
                else if( currentValue == 3 )
                {
                    msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_configurable_ev_log_alert_long_user")) );
                }
                else
                {
                    msg.append( evDescr );
                }
            }
        }
        else if( evType == 1 ) {
        	// Resource type 2 values arrive in thousandths: a current value of 12345 divided by
        	// 1000.0 and formatted with "####0.000" gives "12.345", and 500 gives "0.500".
        	if( evResType == 2 ) {
        		// The threshold-exceeded template gets type name, description, current value,
        		// level text and threshold. levelMap returns null for unknown levels and
        		// getTypeString for unknown types, and substatuteValues writes null as empty text.
        		Object [] messageArgs = new Object[] {
                		getTypeString( evResType ),
                		evDescr,
                		new DecimalFormat("####0.000").format(currentValue / 1000.0),
                		levelMap(level),
                		new DecimalFormat("####0.000").format(thresholdValue / 1000.0) 
        		};
        		
        		msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_exceeded_threshold_long")) );
        	}
        	else {
        		Object [] messageArgs = new Object[] {
        				getTypeString( evResType ),
        				evDescr,
        				new Integer(currentValue),
        				levelMap(level),
        				new Integer(thresholdValue)
        		};
        		
        		msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_exceeded_threshold_long")) );
        	}
        }
        else if( evType == 2 ) {
        	// Back-within-threshold messages show the resource health, not the event level, and
        	// carry no threshold value.
        	if (evResType == 2){
        		Object [] messageArgs = new Object[] {
            			 getTypeString( evResType ),
                         evDescr,
                         new DecimalFormat("####0.000").format(currentValue / 1000.0),
                         levelMap(resHealth)
        		};
        		
        		msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_within_threshold_long")) );
        	}
        	else {
        		Object [] messageArgs = new Object[] {
        				getTypeString( evResType ),
                        evDescr,
                        new Integer(currentValue),
                        levelMap(resHealth)
        		};
        		
        		msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_within_threshold_long")) );
        	}
        }
        else if( evType == 3 ) {
        	// Health-state messages carry no value, only type name, description and level text.
        	Object [] messageArgs = new Object[] {
        			getTypeString( evResType ),
                    evDescr,
                    levelMap(level)
        	};
        	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_health_state_long")) );
        }
        else if( evType == 9 ) {
        	
        	// The GPS data is one space-separated string. A string of length 1 is treated as no
        	// position and gives only the no-data text; extraStringParam1 must be non-null here.
        	if( extraStringParam1.length() == 1 )
        	{
        		msg.append(m_resourceBundle.getString("message_gps_email_none"));
        	}
        	else{
        		// Field 0 is a link base repeated with four zoom levels, field 7 the fix time in
        		// seconds, fields 1 to 6 the position values, and field 8 a comma-separated list
        		// of track times, so at least nine fields are expected.
        		String [] gpsData = extraStringParam1.split(" ");
        		
        		msg.append(m_resourceBundle.getString("message_gps_email_long"));
        		msg.append(System.getProperty("line.separator"));
        		msg.append(gpsData[0]);
        		msg.append("&zoom=5");
        		msg.append(System.getProperty("line.separator"));
        		msg.append(gpsData[0]);
        		msg.append("&zoom=10");
        		msg.append(System.getProperty("line.separator"));
        		msg.append(gpsData[0]);
        		msg.append("&zoom=15");
        		msg.append(System.getProperty("line.separator"));
        		msg.append(gpsData[0]);
        		msg.append("&zoom=17");
        		msg.append(System.getProperty("line.separator"));
        		msg.append(m_resourceBundle.getString("message_gps_email_time") );
        		// Seconds are multiplied by 1000 because I18nDate takes milliseconds; a value of
        		// 1700000000 becomes 1700000000000.
        		msg.append( new I18nDate(Long.parseLong(gpsData[7]) * 1000).toString() );
        		msg.append(System.getProperty("line.separator"));
        		msg.append(m_resourceBundle.getString("message_gps_email_latitude_long"));
        		msg.append(gpsData[1]);
        		msg.append(System.getProperty("line.separator"));
        		msg.append(m_resourceBundle.getString("message_gps_email_longitude_long"));
        		msg.append(gpsData[2]);
        		msg.append(System.getProperty("line.separator"));
        		msg.append(m_resourceBundle.getString("message_gps_email_altitude_long"));
    			msg.append(gpsData[3]);
    			msg.append(System.getProperty("line.separator"));
    			msg.append(m_resourceBundle.getString("message_gps_email_radiuserr_long"));
        		msg.append(gpsData[4]);
        		msg.append(System.getProperty("line.separator"));
        		msg.append(m_resourceBundle.getString("message_gps_email_alterr_long"));
        		msg.append(gpsData[5]);
        		msg.append(System.getProperty("line.separator"));
        		msg.append(m_resourceBundle.getString("message_gps_email_track_long"));
        		msg.append(gpsData[6]);
        		msg.append(System.getProperty("line.separator"));
        		msg.append(m_resourceBundle.getString("message_gps_email_track_time"));
        		msg.append(System.getProperty("line.separator"));
        		
        		// Each track time is printed on its own tab-indented line, labelled by a char that
        		// starts at 'A' and steps up once per entry, giving A, B, C and so on.
        		String [] thisArray = new String(gpsData[8]).split(",");
        		
        		char counter = 'A';
        		for (int i = 0; i < thisArray.length; i++){
        			String trackTime = new I18nDate(Long.parseLong(thisArray[i]) * 1000).toString();
        			
        			msg.append("\t" + counter + " - " + trackTime);
        			msg.append(System.getProperty("line.separator"));
        			counter++;
        		}
        	}
        }
        return msg.toString();
	}
	
	/**
	 * Builds short (non-SNMP) event messages
	 * @param ip
	 * @param evType
	 * @param evResType
	 * @param evDescr
	 * @param evCurrentValue
	 * @param level
	 * @param evThresholdValue
	 * @param evResHealth
	 * @return String
	 */
	public String makeShortMessage(String ip, int evType, int evResType,
		String evDescr, int evCurrentValue, int level, int evThresholdValue,
		int evResHealth) {

		// Same IP blanking as the long builder, applied only to this local copy.
		if (!displayIp)
			ip = "";
		
		I18nDate d = new I18nDate();
		String formattedDate = d.toString();
		
		StringBuffer msg = new StringBuffer();
		// The short prefix is always "(ip) date: " with no hostname, even when one exists.
		msg.append("(" + ip + ") " + formattedDate + ": ");

		// Short configuration messages carry only current and threshold values, never the
		// description; resource types other than 1 to 7 append nothing.
		if( evType == 5 ) //Configuration change
        {
			Object [] messageArgs;
			
            switch( evResType )
            {
                case(1):
                {
                	messageArgs = new Object[] {
                			new Integer(evCurrentValue),
                			new Integer(evThresholdValue)
                	};
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_cpu_num_short")) );
                    break;
                }
                case(2):
                {
                	messageArgs = new Object[] {
                			new Integer(evCurrentValue),
                			new Integer(evThresholdValue)
                	};
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_cpu_speed_short")) );
                    break;
                }
                case(3):
                {
                	messageArgs = new Object[] {
                			new Integer(evCurrentValue),
                			new Integer(evThresholdValue)
                	};
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_memory_size_short")) );
                    break;
                }
                case(4): {
                	messageArgs = new Object[] {
                			new Integer(evCurrentValue),
                			new Integer(evThresholdValue)
                	};
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_memory_speed_short")) );
                    break;
                }
                case(5): {
                	messageArgs = new Object[] {
                			new String(Slot.getCurrentUseString(evCurrentValue).toLowerCase()),
                			new String(Slot.getCurrentUseString(evThresholdValue).toLowerCase())
                	};
                	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_asset_slot_short")) );
                    break;
                }
                // Add and remove asset notices are fixed texts with no arguments in the short
                // form.
                case(6): {
                    msg.append(m_resourceBundle.getString("message_asset_change_add_short"));
                    break;
                }
                case(7): {
                    msg.append(m_resourceBundle.getString("message_asset_change_remove_short"));
                    break;
                }
            }
        }
        else if( evType == 6 ) {
        	Object [] messageArgs = new Object[] {
        			evDescr
        	};
        	
            msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_removable_device_short")) );
        }
        else if (evType == 7) {
            if (evCurrentValue == 0) {
                msg.append(m_resourceBundle.getString("message_advpower_user_cancel"));
            } else {
                msg.append(m_resourceBundle.getString("message_advpower_app_cancel"));
            }

            msg.append(" ");
            msg.append(evDescr);
        }
        else if (evType == 16) {
            msg.append("[" + m_resourceBundle.getString("message_notifications_test") + "] ");
        }
        else if( evType == 1 ) {
        	// Threshold-exceeded short messages reuse the generic message_short template and
        	// append the current value as a fourth argument through addValues.
        	Object [] messageArgs = new Object[] {
        			getTypeString( evResType ),
                    evDescr,
                    levelMap(level),
        	};
        	
        	// Voltage values are scaled from thousandths to a three-decimal string, as in the long
        	// form; other resource types keep the raw Integer.
        	if( evResType == 2 ) 
        		messageArgs = addValues(messageArgs, new DecimalFormat("####0.000").format(evCurrentValue / 1000.0) );
        	else 
        		messageArgs = addValues(messageArgs, new Integer(evCurrentValue) );
        	
        	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_short")) );
        }
        else if( evType == 2 ) {
        	// Same layout as evType 1, but the level text comes from the resource health.
        	Object [] messageArgs = new Object[] {
        			getTypeString( evResType ),
                    evDescr,
                    levelMap(evResHealth)
        	};
        	if( evResType == 2 )
        		messageArgs = addValues(messageArgs, new DecimalFormat("####0.000").format(evCurrentValue / 1000.0) );
        	else
        		messageArgs = addValues(messageArgs, new Integer(evCurrentValue) );
        	
        	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_short")) );
        }
        else if( evType == 3 ) {
        	// Health-state events here use the within-threshold short template, filled with type
        	// name, description and level text.
        	Object [] messageArgs = new Object[] {
        			getTypeString( evResType ),
                    evDescr,
                    levelMap(level)
        	};
        	msg.append( substatuteValues(messageArgs, m_resourceBundle.getString("message_within_threshold_short")) );
        }

        return msg.toString();
	}

	/**
	 * Loads the bundle and the IP-display flag fresh for this call. The buffer size comes from
	 * hostname.length() and ip.length(), so both must be non-null; the result reads "host (ip): "
	 * followed by the agent-stopped text.
	 */
	public static String makeAgentStopMessage(String hostname, String ip){

		ModeResourceBundle resources = getResourceBundle();
		boolean displayIp = getIpDisplayProperty();
		
		if (!displayIp)
			ip = "";

		Object [] messageArgs = new Object[] {
    			hostname,
    			ip
    	};
		
        StringBuffer sb = new StringBuffer(hostname.length() + ip.length());
        sb.append(hostname + " (" + ip + "): " + resources.getString("message_agent_stopped"));
		
		return sb.toString();
	}

	/**
	 * SNMP targets get "host (ip) date: " before the unreachable text; other targets get "(ip)
	 * date: " with no hostname.
	 */
	public static String makeUnreachMessage(String hostname, String ip, boolean isSNMP) {
		ModeResourceBundle resources = getResourceBundle();
		I18nDate d = new I18nDate();
		String res = null;
		String s = null;
		String unreachMsg = resources.getString("message_unreachable");

		boolean displayIp = getIpDisplayProperty();
		if (!displayIp)
			ip = "";

		if (isSNMP)
			s = hostname + " (" + ip + ") " + d.toString() + ": " + unreachMsg;
		else
			s = "(" + ip + ") " + d.toString() + ": " + unreachMsg;

		res = s;
		
		return res;
	}

	/**
	 * Returns the IP exactly as given, without the IP-display check the other builders apply.
	 */
	public static String makePetMessage(String ip) {
		String res = ip;
		
		return res;
	}

	/**
	 * Maps a resource type code to its localized name through a freshly loaded bundle, not the
	 * cached field. Codes not listed return null, which substatuteValues prints as empty text.
	 */
	private String getTypeString(int type) {
		ModeResourceBundle resources = getResourceBundle();
		String s = null;

		switch (type) {
		case (1):
			s = resources.getString("message_res_type_temperature");
			break;
		case (2):
			s = resources.getString("message_res_type_voltage");
			break;
		case (3):
			s = resources.getString("message_res_type_current");
			break;
		case (4):
			s = resources.getString("message_res_type_fan");
			break;
		case (9):
			s = resources.getString("message_res_type_power_unit");
			break;
		case (256):
			s = resources.getString("message_res_type_cpu_util");
			break;
		case (1024):
			s = resources.getString("message_res_type_logical_disk");
			break;
		case (512):
			s = resources.getString("message_res_type_mem_util");
			break;
		case (513):
			s = resources.getString("message_res_type_memerr_rate");
			break;
		case (6):
			s = resources.getString("message_res_type_thermal_fan");
			break;
		case (2048):
			s = resources.getString("message_res_type_raid_controller");
			break;
		case (1280):
			s = resources.getString("message_res_type_physical_disk");
			break;
		case (5):
			s = resources.getString("message_res_type_physical_sec");
			break;
		case (1792):
			s = resources.getString("message_res_type_network");
			break;
		default:
			break;
		}
		
		return s;
	}

	/**
	 * Maps level codes 6, 9 and 12 to normal, warning and critical text; any other code returns
	 * null, which callers either skip or print as empty text.
	 */
	private static String levelMap(int level) {
		ModeResourceBundle resources = getResourceBundle();
		String s = null;

		switch (level) {
		case (6):
			s = resources.getString("message_event_level_normal");
			break;
		case (9):
			s = resources.getString("message_event_level_warning");
			break;
		case (12):
			s = resources.getString("message_event_level_critical");
			break;
		default:
			break;
		}
		
		return s;
	}

	/**
	 * The IP is blanked before the null check, so with display off a null ip passes the check and
	 * prints as empty. Actions 0 to 2 give plain shutdown, reset and wake texts, 3 to 5 add an
	 * IPMI tag, and 6 to 9 an AMT tag. Any other action throws a bare Exception.
	 */
	public static String makeRemoteMngMessage(String hostname, String ip, int action) throws Exception, IllegalArgumentException {
		ModeResourceBundle resources = getResourceBundle();
		
		boolean displayIp = getIpDisplayProperty();
		if (!displayIp)
			ip = "";
        
        String res = null;

        if (hostname == null || ip==null)
        	throw new IllegalArgumentException("Hostname and IP Address cannot be null");

        if (action == 0)
            res = hostname + " (" + ip + "): " + resources.getString("message_shutdown");
        else if (action == 1)
            res = hostname + " (" + ip + "): " + resources.getString("message_reset");
        else if (action == 2)
            res = hostname + " (" + ip + "): " + resources.getString("message_wol");
        else if (action == 3)
            res = hostname + " (" + ip + "): IPMI - " + resources.getString("message_shutdown");
        else if (action == 4)
            res = hostname + " (" + ip + "): IPMI - " + resources.getString("message_reset");
        else if (action == 5)
            res = hostname + " (" + ip + "): IPMI - " + resources.getString("admin_remote_management_system_state_msg_power_on_issued");
        else if (action == 6)
            res = hostname + " (" + ip + "): AMT - " + resources.getString("message_shutdown");
        else if (action == 7)
            res = hostname + " (" + ip + "): AMT - " + resources.getString("message_reset");
        else if (action == 8)
            res = hostname + " (" + ip + "): AMT - " + resources.getString("admin_remote_management_system_state_msg_power_on_issued");
        else if (action == 9)
            res = hostname + " (" + ip + "): AMT - " + resources.getString("admin_remote_management_system_state_msg_cycle_reset_issued");
        else
            throw new Exception();
        
        return res;
	}

	/**
	 * Describes the local machine rather than an agent. If the address lookup fails the stack
	 * trace is printed, ip stays null, and the prefix shows the text null unless IP display is
	 * off.
	 */
	public static String getShortEventLogWarn() {
		String ip = null;
        try {
        	ip = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e1) { e1.printStackTrace(); }
		boolean displayIp = getIpDisplayProperty();
		if (!displayIp)
			ip = "";
        
        String res = null;
        I18nDate time = new I18nDate();
        
        StringBuffer sb = new StringBuffer();
        sb.append("(" + ip + ") " + time.toString() + ": ");
        
        // Uses the mode-aware lookup, so the text follows ProductMode.getCurrentMode() as well as
        // the locale.
        sb.append( getResourceBundle().getString( ProductMode.getCurrentMode(), "message_event_log_warn") );
        res = sb.toString();

        return res;
	}

	/**
	 * Long form of the event-log warning: adds the upper-cased local hostname and the date. A
	 * failed lookup leaves both values null, and each prints as the text null.
	 */
	public static String getLongEventLogWarn() {
        StringBuffer sb = new StringBuffer();
        I18nDate d = new I18nDate();
        String formattedDate = d.toString();
        String eventLogWarn = null;
        String ip = null;
        String hostname = null;
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
            hostname = InetAddress.getLocalHost().getHostName().toUpperCase();
        } catch (Exception e1) { e1.printStackTrace(); }
		boolean displayIp = getIpDisplayProperty();
		if (!displayIp)
			ip = "";
		
        sb.append(hostname + " (" + ip + ") " + formattedDate + ": ");
        sb.append( getResourceBundle().getString( ProductMode.getCurrentMode(), "message_event_log_warn") );
        
        eventLogWarn = sb.toString();

        return eventLogWarn;
	}

	/**
	 * Same prefix rules as getShortEventLogWarn, but with the log-rotation text.
	 */
	public static String getShortEventLogRoll() {
		String ip = null;
        try {
        	ip = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e1) { e1.printStackTrace(); }
        
        String res = null;
        I18nDate time = new I18nDate();
        
		boolean displayIp = getIpDisplayProperty();
		if (!displayIp)
			ip = "";
        
        StringBuffer sb = new StringBuffer();
        sb.append("(" + ip + ") " + time.toString() + ": ");
        
        sb.append( getResourceBundle().getString( ProductMode.getCurrentMode(), "message_event_log_rotate") );
        res = sb.toString();

        return res;
	}

	/**
	 * Same prefix rules as getLongEventLogWarn, but with the log-rotation text.
	 */
	public static String getLongEventLogRoll() {
        StringBuffer sb = new StringBuffer();
        I18nDate d = new I18nDate();
        String formattedDate = d.toString();
        
        String ip = null;
        String hostname = null;
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
            hostname = InetAddress.getLocalHost().getHostName().toUpperCase();
        } catch (Exception e1) { e1.printStackTrace(); }
        
		boolean displayIp = getIpDisplayProperty();
		if (!displayIp)
			ip = "";
		
        sb.append(hostname + " (" + ip + ") " + formattedDate + ": ");
        
        sb.append( getResourceBundle().getString( ProductMode.getCurrentMode(), "message_event_log_rotate") );
        
        String eventLogRollover = sb.toString();

        return eventLogRollover;
	}

	/**
	 * Subject line "host (ip): " or, without a hostname, "ip: " followed by the short
	 * unreachable-agent text; unlike the message builders it has no date.
	 */
	public static String getUnreachableMailSubject(String hostname, String ip) {
        
        StringBuffer sb = new StringBuffer();
        
		boolean displayIp = getIpDisplayProperty();
		if (!displayIp)
			ip = "";

        if(null == hostname)
        {
            sb.append(ip + ": ");
        }
        else
        {
            sb.append(hostname + " (" + ip + "): ");
        }
        
        sb.append(getResourceBundle().getString("exception_unreachable_agent_short"));
        String unreachable = sb.toString();

        return unreachable;
    }
	
	/**
	 * Builds a one-line mail subject. Resource types 6 and 7 are checked before evType, so any
	 * event with those resource types gets the asset add or remove text whatever its type.
	 */
	public static String getDetailedMailSubject(String hostname, String ip, String evDescr, int level, int evCurrentValue, int evType, int evResType) {
		ModeResourceBundle resources = getResourceBundle();
        StringBuffer sb = new StringBuffer();
        String subject;
        
		boolean displayIp = getIpDisplayProperty();
		if (!displayIp)
			ip = "";

        if(null == hostname)
        {
            sb.append(ip + ": ");
        }
        else
        {
            sb.append(hostname + " (" + ip + "): ");
        }

        if ( evResType == 7 )
        {
        	Object [] messageArgs = new Object[] {
        			evDescr
        	};
        	
            sb.append( substatuteValues(messageArgs, resources.getString("message_asset_change_remove_long")) );
        }
        else if ( evResType == 6 )
        {
        	Object [] messageArgs = new Object[] {
        			evDescr
        	};
            sb.append( substatuteValues(messageArgs, resources.getString("message_asset_change_add_long")) );
        }
        else
        {
            if ( evType == 16)
            {
                sb.append(resources.getString("message_notifications_test"));
            }
            else if ( evType == 9 )
            {
                sb.append(resources.getString("message_gps_email_long"));
            }
            else
            {
                sb.append(evDescr);
                
                // For anything but removable-device events, appends the level text when levelMap
                // knows the level and then the value. For example, evDescr "CPU0", level 9 and
                // value 85 give "CPU0" plus the warning text plus " - 85"; voltage 3300 becomes "
                // - 3.300".
                if ( evType != 6 ) // Removable Drive Event
                {
                	if (levelMap(level) != null)
                		sb.append(" " + levelMap(level));
                	
                	if( evResType == 2 )
                	{
                		DecimalFormat Vol = new DecimalFormat("####0.000"); 
                		sb.append( " - " + Vol.format(evCurrentValue / 1000.0) );
                	}
                	else {
                		sb.append(" - " + evCurrentValue);
                	}
                }
            }
        }

        subject = sb.toString();
        
		return subject;
	}

	/**
	 * The Smc and Dmc getters read the same key, and so do the Sml and Dml getters below, so each
	 * pair returns identical text.
	 */
	public static String getSmcMailSubject() {
        return getResourceBundle().getString( ProductMode.getCurrentMode(), "message_subject_MC");
    }
	
	public static String getDmcMailSubject() {
        return getResourceBundle().getString( ProductMode.getCurrentMode(), "message_subject_MC");
    }
	
	public static String getSmlMailSubject() {
        return getResourceBundle().getString( ProductMode.getCurrentMode(), "message_subject_ML");
    }
	
	public static String getDmlMailSubject() {
        return getResourceBundle().getString( ProductMode.getCurrentMode(), "message_subject_ML");
    }

	/**
	 * Plain lookups below without a mode use only the locale; those passing
	 * ProductMode.getCurrentMode() resolve the key for the current product mode.
	 */
	public static String getNotificationIssued() {
        return getResourceBundle().getString( "message_notifications_issue");
    }
	
	public static String getCentralTestSubject() {
        return getResourceBundle().getString( ProductMode.getCurrentMode(), "message_subject_server_test");
    }
	
    public static String getDesktopTestSubject(){
        return getResourceBundle().getString("message_subject_desktop_test");
    }

    public static String getServerTestSubject(){
        return getResourceBundle().getString( ProductMode.getCurrentMode(), "message_subject_server_test");
    }

    public static String getNotificationsTest() {
        return getResourceBundle().getString( "message_notifications_test");
    }

    /**
     * Creates a new bundle on every call with the locale current at that moment, so static callers
     * always see the latest locale.
     */
    private static ModeResourceBundle getResourceBundle() {
        return new ModeResourceBundle("com/syam/i18n/Resources", LocaleKeys.getInstance().getCurrentLocale());
    }

	/**
	 * Builds a fresh MessageConstructor for each trap, so the property file and bundle are read
	 * again. The trap receives the caller's ip, not the blanked copy, because makeLongMessage
	 * blanks only its own parameter.
	 */
	public static SyamSnmpTrap makeSyamSnmpTrap(String hostname, String ip, String evDescr,
			int evCurrentValue, int evType, int level, int evResType,
			long evTime, int evThresholdValue, int evResHealth,
			int extraParam1, int extraParam2, String extraStringParam1) throws UnknownHostException {
		
		String message;
		
		MessageConstructor mc = new MessageConstructor();
		
		message = mc.makeLongMessage(hostname, ip, evType, evResType, evDescr, evCurrentValue, level,
				evThresholdValue, evResHealth, extraParam1,extraParam2,extraStringParam1 );
		
		SyamSnmpTrap syamTrap = new SyamSnmpTrap(evType, level, evResType, evTime, message, ip);
		
		return syamTrap;
	}
	
	// Used to replace tokens in translation files with variables
	private static String substatuteValues( Object[] args, String in ) {
		StringBuffer result = new StringBuffer( in.length() );
		String[] parts = in.split( "\\{.\\}" ); // Custom REGEX to catch messageFormat-styled variable placeholders {#}
		
		for (int i = 0; i < args.length; i++ ) {
			// A null argument, such as an unknown level or type name, becomes an empty string
			// instead of the text null.
			parts[i] = parts[i] + (args[i] == null ? "" : args[i].toString()); // Append the parts into each other, inserting each argument where the variables were
		}
		
		for (int i = 0; i < parts.length; i++ )
			result.append(parts[i]); // put all the parts together
		
		return result.toString();
	}
	
	// Returns a copy of args with value appended at the end
	private static Object[] addValues(Object[] args, Object value) {
		// Arrays.copyOf returns a new array one slot longer, leaving the caller's array unchanged;
		// the new value goes into the last slot.
		Object[] newValues = Arrays.copyOf( args, args.length + 1 );

		newValues[args.length] = value;

		return newValues;
	}
	
}
