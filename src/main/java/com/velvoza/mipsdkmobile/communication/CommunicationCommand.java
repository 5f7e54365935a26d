/*
 * Models one request or response message exchanged with the server: a name, a type of Request or
 * Response, a result with optional error code and text, and two String-to-String maps, one for
 * values sent and one for values returned. Parsed reply content is collected into separate lists:
 * items, sub-items, recordings, output and event groups, exports, a decoded thumbnail, and
 * response headers. The nested types hold those parsed entries. Adding the "ConnectionId" output
 * parameter also caches it for getConnectionId(). Every collection getter returns the live field,
 * so callers share and can change this command's state.
 */
package com.velvoza.mipsdkmobile.communication;

import android.util.Base64;

import com.velvoza.mipsdkmobile.RecordData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CommunicationCommand {

	////////////////////////////////////////////////////////////
	// Commands:

	public static final String COMMAND = "Command";
	/**
	 * The Java name is kept as it stands; code must reference it by this exact spelling, while the
	 * wire string it carries is "Communication".
	 */
	public static final String COMMUNICAITON = "Communication";
	public static final String CONNECTION_ID = "ConnectionId";
	public static final String RESULT = "Result";
	public static final String NAME = "Name";
	public static final String TYPE = "Type";
	public static final String VALUE = "Value";
	public static final String INPUT_PARAMS = "InputParams";
	public static final String OUTPUT_PARAMS = "OutputParams";
	public static final String PARAM = "Param";
	public static final String THUMBNAIL = "Thumbnail";
	
	// tap and hold gesture 
	public static final String CMD_TYPE_TAP_AND_HOLD = "TapAndHold";	
	/**
	 * PARAM_FQID, ALARM_CAMERA_ID and ITEM_CAMERA_ID all hold "CameraId". Putting any of them into
	 * one parameter map writes the same entry, so the last put wins.
	 */
	public static final String PARAM_FQID = "CameraId"; 
	public static final String PARAM_GESTURE_X_PERCENT = "GestureXPercent";
	public static final String PARAM_GESTURE_Y_PERCENT = "GestureYPercent";
	public static final String PARAM_GESTURE_DURATION = "GestureDuration";

	// swipe  gesture 
	public static final String CMD_TYPE_SWIPE = "Swipe";
	public static final String PARAM_GESTURE_TIMEOUT = "GestureTimeout";

	/**
	 * These two strings are the values the type field takes. The int-only constructor sets
	 * CMD_TYPE_RESPONSE itself.
	 */
	public static final String CMD_TYPE_REQUEST = "Request";
	public static final String CMD_TYPE_RESPONSE = "Response";
	/**
	 * These are the values of the result field. toString() compares against RESULT_ERROR with
	 * case-sensitive equals, so a result of "error" prints no error details.
	 */
	public static final String RESULT_OK = "OK";
	public static final String RESULT_ERROR = "Error";

	// ----------------------------------------------------------------------
	// Internal error codes
	public static final int INERROR_CONNECTION_TIMEOUT = 1000;
	public static final int INERROR_SSLHANDSHAKE_ERROR = 1010;
	public static final int INERROR_CERTIFICATE_REJECTED = 1011;
	public static final int INERROR_CERTIFICATE_INVALID = 1012;
	public static final int INERROR_NO_CERTIFICATE = 1013;
	public static final int INERROR_CERTIFICATE_EXPIRED = 1014;
	public static final int INERROR_STREAMING_REQUIRED = 2000;
	public static final int INERROR_UNKNOWN_HTTPS = 9998;
	public static final int INERROR_UNKNOWN = 9997;
	public static final int INERROR_ERROR_PARSING_CODE = 9999;
	/**
	 * These five server codes sit inside the internal block but keep the SERVERERROR prefix. Their
	 * values (23 and 34 to 39) do not collide with any other code in the class.
	 */
	public static final int SERVERERROR_NOT_ALLOWED_IN_THIS_STATE = 23;
	public static final int SERVERERROR_ONLYUSERSWITHTWOSTEPSVERIFICATIONAREALLOWED = 35;
	public static final int SERVERERROR_SECONDSTEPVERIFICATIONREQUIRED = 34;
	public static final int SERVERERROR_INCORRECTSECONDSTEPVALIDATIONCODE = 36;
	public static final int SERVERERROR_SECONDSTEPVERIFICATIONCODEHASEXPIRED = 37;
	public static final int SERVERERROR_UPLOAD_FILE_SIZE_OVER_LIMIT = 38;
	public static final int SERVERERROR_UPLOAD_FILE_TYPE_NOT_ALLOWED = 39;
	// ----------------------------------------------------------------------

	public static final int SERVERERROR_COMMAND_TIMED_OUT = -3;
	public static final int SERVERERROR_INTERNAL_ERROR = -2;
	public static final int SERVERERROR_UNKNOWN = -1;
	public static final int SERVERERROR_NOT_IMPLEMENTED = 1;
	public static final int SERVERERROR_NOT_FULLY_IMPLEMENTED = 2;
	public static final int SERVERERROR_BAD_COMMAND_TYPE = 10;
	// command name which is unknown to MIP Server
	public static final int SERVERERROR_BAD_COMMAND_KIND = 11;
	public static final int SERVERERROR_WRONG_CONNECTION_ID = 12;
	public static final int SERVERERROR_MISSING_INPUT_PARAMETER = 13;
	public static final int SERVERERROR_WRONG_INPUT_PARAMETER = 14;
	// wrong username or password
	public static final int SERVERERROR_INCORRECT_USER_PASS = 15;
	// wrong PublicKey given by client
	public static final int SERVERERROR_INCORRECT_PUBLICKEY = 16;
	// no connection from MIP server to VMS Surveillance server
	public static final int SERVERERROR_SURVEILLANCE_SERVER_DOWN = 17;
	public static final int SERVERERROR_UNKNOWN_CAMERA_ID = 20;
	public static final int SERVERERROR_UNKNOWN_ITEM_ID = 21;
	public static final int SERVERERROR_NO_PRESET_AVAILABLE = 22;
	public static final int SERVERERROR_FEATURE_IS_DISABLED = 24;
	public static final int SERVERERROR_INSUFFICIENT_RIGHTS = 25;	
	public static final int SERVERERROR_REDIRECTION = 30;
	public static final int SERVERERROR_ITEM_NOT_PLAYABLE = 54;
	// Header
	public static final String CHALLENGE = "Challenge";
	public static final String ENCRYPT_COMMAND = "EncryptedCommand";

	// Error
	public static final String ERROR_CODE = "ErrorCode";
	public static final String ERROR_STRING = "ErrorString";

	// Item
	public static final String ITEM = "Item";
	/**
	 * ITEM and ITEM_NODE both hold "Item", and ITEM_ID and ITEM_PARAM_ID both hold "Id". Each pair
	 * is interchangeable as a map key.
	 */
	public static final String ITEM_CAMERA = "Camera";
	public static final String ITEM_USERNAME = "Username";
	public static final String ITEM_NODE = "Item";
	public static final String ITEM_ID = "Id";
	public static final String ITEM_CAN_ACTIVATE = "CanActivate";
	/**
	 * TYPE, ITEM_PARAM_TYPE and ALARM_TYPE share "Type", and NAME and ITEM_PARAM_NAME share
	 * "Name". Those keys cannot be told apart inside one map.
	 */
	public static final String ITEM_PARAM_TYPE = "Type";
	public static final String ITEM_PARAM_NAME = "Name";
	public static final String ITEM_PARAM_ID = "Id";
	public static final String ITEM_PARAM_FOLDER = "Folder";

	public static final String ITEMS_GROUP = "Items";
	public static final String SUB_ITEMS = "SubItems";
	public static final String SUBS_COUNT = "SubsCount";
	public static final String PROPERTIES_GROUP = "Properties";

	// Outputs and events groups
	public static final String OE_GROUP = "OEGroup";
	public static final String OE_HEADER_GROUP = "OEHeaderGroup";
	public static final String OE_ITEM = "OEItem";

	// Exports
	public static final String EXPORTS_HEADER = "Exports";
	public static final String EXPORT_ITEM = "Export";
	public static final String INVESTICATION_STATE_IMPORTED = "Imported";

	// Thumbnail
	public static final String THUMBNAIL_SEEK_TYPE = "SeekType";
	public static final String THUMBNAIL_TIME = "Time";
	public static final String THUMBNAIL_SEEK_INTERVAL = "TimeSpan";
	public static final String THUMBNAIL_DEST_WIDTH = "DestWidth";
	public static final String THUMBNAIL_DEST_HEIGHT = "DestHeight";

	// Sequence
	public static final String SEQUENCES = "Sequences";
	public static final String SEQUENCE = "Sequence";
	public static final String SEQUENCE_ID = "SequenceId";
	public static final String SEQ_START_TIME = "StartTime";
	public static final String SEQ_END_TIME = "EndTime";
	public static final String SEQ_TIMESTAMP = "TimeStamp";

	public static final String PROP_LINK = "Link";
	/**
	 * These values are kept as strings because both parameter maps map String to String. Any
	 * numeric value has to be written into them as text.
	 */
	public static final String PROP_PRIME_1024 = "1024";
	public static final String PROP_PRIME_2048 = "2048";

	public static final String RELATED_CAMERAS = "RelatedCameras";

	public static final String TRIGGER_TYPE = "TriggerType";

	// Alarm
	public static final String ALARM_ITEM = "Alarm";
	public static final String ALARM_ID = "Id";
	public static final String ALARM_ASSIGNED_TO = "AssignedTo";
	public static final String ALARM_CAMERA_ID = "CameraId";
	public static final String ALARM_CATEGORY = "Category";
	public static final String ALARM_CATEGORYNAME = "CategoryName";
	public static final String ALARM_DESCRIPTION = "Description";
	public static final String ALARM_MESSAGE = "Message";
	public static final String ALARM_MESSAGEKEY = "loc-key";
	public static final String ALARM_MESSAGE_ARG = "loc-args";
	public static final String ALARM_PRIORITY = "Priority";
	public static final String ALARM_PRIORITYNAME = "PriorityName";
	public static final String ALARM_SOURCE = "Source";
	public static final String ALARM_SOURCE_ID = "SourceId";
	public static final String ALARM_STATE = "State";
	public static final String ALARM_STATENAME = "StateName";
	public static final String ALARM_TIMESTAMP = "Timestamp";
	public static final String ALARM_TYPE = "Type";

	public static final String BANNER_CHANGES_STATE_ID = "BannerChangesStateId";
	public static final String COMPANY_TILE_SERVICE = "CompanyTileService";
	
	////////////////////////////////////////////////////////////
	// Input params:

	public static final String PARAM_PROCESSING_MESSAGE 		= "ProcessingMessage";
	
	public static final String PARAM_NATIVE_STREAMING_AVAILABLE 	= "NativeStreamingAvailable";
	public static final String PARAM_SEGMENTED_STREAMING_AVAILABLE 	= "SegmentedStreamingAvailable";
	public static final String PARAM_TRANSCODED_STREAMING_AVAILABLE = "TranscodedStreamingAvailable";
	public static final String PARAM_NATIVE_STREAMING_SUGGESTED 	= "NativeStreamingSuggested";
	

	public static final String PARAM_MY_ALARMS_ONLY 		= "MyAlarms";

	public static final String PARAM_BOOKMARK_CREATE_ENABLED 	= "BookmarkAdd";
	public static final String PARAM_BOOKMARK_EDIT_ENABLED 		= "BookmarkEdit";
	public static final String PARAM_BOOKMARK_DELETE_ENABLED 	= "BookmarkDelete";
	public static final String PARAM_BOOKMARK_READ_ENABLED 		= "BookmarkView";
	public static final String PARAM_MY_BOOKMARKS 				= "MyBookmarks";
	public static final String PARAM_BOOKMARK_ID 				= "BookmarkId";
	public static final String PARAM_BOOKMARK 					= "Bookmark";
	public static final String PARAM_KEYWORD 					= "Keyword";
	public static final String PARAM_REFERENCE 					= "Reference";
	public static final String PARAM_DESCRIPTION 				= "Description";
	public static final String PARAM_TIME 						= "Time";
	public static final String PARAM_TIMESTAMP 					= "Timestamp";
	public static final String PARAM_EVENT_ID 					= "EventId";
	public static final String PARAM_TIMEOUT 					= "Timeout";
	public static final String PARAM_VIEW_ID 					= "ViewId";
	public static final String PARAM_OBJECT_ID 					= "ObjectId";
	public static final String PARAM_ITEM_IDS 					= "ItemIds";
	public static final String PARAM_SEARCH_CAMERA_IDS 			= "SearchCameraIds";

	public static final String PARAM_CLOSE_CONNECTION_ON_ERROR 	= "CloseConnectionOnError";
	public static final String PARAM_HOST 				= "Address";
	public static final String PARAM_PORT 				= "Port";
	/**
	 * Each Java name here differs from the string sent: for example,
	 * PARAM_STREAM_TYPE_DIRECT_STREAMING carries "FragmentedMP4". When tracing traffic, search by
	 * the string value.
	 */
	public static final String PARAM_STREAM_TYPE_DIRECT_STREAMING 	= "FragmentedMP4";
	public static final String PARAM_STREAM_TYPE_TRANSCODED 		= "Transcoded";
	public static final String PARAM_STREAM_TYPE_SEGMENTED 	= "Segmented";

	public static final String PARAM_STREAM_DATA_TYPE 					= "StreamDataType";
	public static final String PARAM_AUDIO_WITHOUT_HEADERS 				= "NoHeaders";
	public static final String PARAM_KEYFRAMES_ONLY 					= "KeyFramesOnly";
	public static final String PARAM_RESIZE_AVAILABLE 					= "ResizeAvailable";
	public static final String PARAM_USER_DOWNSAMPLING 					= "UserInitiatedDownsampling";
	public static final String PARAM_CAN_RESAMPLE 						= "SupportsResampling";
	public static final String PARAM_CAN_RESAMPLE_EXTENDED 				= "SupportsExtendedResamplingFactor";

	public static final String PARAM_SEQTYPE						= "SeqType";
	public static final String PARAM_STREAM_ID						= "StreamId";
	public static final String PARAM_VIDEO_ID						= "VideoId";
	public static final String PARAM_SPEED							= "Speed";
	public static final String PARAM_SETTINGS						= "Settings";
	public static final String PARAM_FORCE_EXPORT 					= "ForceSequencesFromExport";
	public static final String PARAM_EXPORT_ID 						= "ExportId";
	public static final String PARAM_FORCE_PLAYBACK_FROM_EXPORT 	= "ForcePlaybackFromExport";
	

	public static final String PARAM_MOBILE_CLIENT 					= "MobileClient";
	public static final String PARAM_USERNAME 						= "Username";
	public static final String PARAM_PASSWORD 						= "Password";
	public static final String PARAM_LOGIN_TYPE 					= "LoginType";
	public static final String PARAM_LOGIN_TYPE_BASIC 				= "Basic";
	public static final String PARAM_LOGIN_TYPE_EXTERNAL 			= "External";
	/**
	 * The Java name does not match the string sent: PARAM_LOGIN_TYPE_WINDOWS carries
	 * "ActiveDirectory".
	 */
	public static final String PARAM_LOGIN_TYPE_WINDOWS 			= "ActiveDirectory";
	public static final String PARAM_SECONDSTEPVERIFICATIONCODE 	= "SecondStepAuthenticationPin";
	public static final String PARAM_SECONDSTEPVERIFICATIONPROVIDERNAME 	= "SecondStepAuthenticationProvider";
	public static final String PARAM_IDP_ACCESS_TOKEN 				= "AccessToken";
	public static final String PARAM_IDP_REFRESH_TOKEN 				= "RefreshToken";
	public static final String PARAM_IDP_IDENTITY_TOKEN 				= "IdentityToken";
	public static final String PARAM_IDP_CLIENT_ID 					= "IdpClientId";
	public static final String PARAM_EULA_ACCEPTED 					= "EulaAccepted";
	public static final String PARAM_CLIENT_TYPE 					= "ClientType";
	
	public static final String PARAM_ENABLE_OEMED_CLIENTS 			= "EnableOemedClients";

	// Push notifications section
	public static final String PARAM_PN_PX = "PX";
	public static final String PARAM_PN_X = "X";
	public static final String PARAM_PN_DEVICENAME = "DeviceName";
	public static final String PARAM_PN_DEVICEID = "DeviceId";
	public static final String PARAM_NOTIFICATION_SOURCE_TYPE = "NotificationSourceType";

	public static final String PARAM_STREAM_HEADERS = "StreamHeaders";

	// For resize operation
	public static final String PARAM_RESIZE_ORIGINAL_SIZE = "OriginalSize";
	/**
	 * PARAM_WIDTH and PARAM_HEIGHT hold the same strings as THUMBNAIL_DEST_WIDTH and
	 * THUMBNAIL_DEST_HEIGHT. A resize width and a thumbnail width set on one command would
	 * overwrite each other.
	 */
	public static final String PARAM_WIDTH = "DestWidth";
	public static final String PARAM_HEIGHT = "DestHeight";
	public static final String PARAM_SRC_WIDTH = "SrcWidth";
	public static final String PARAM_SRC_HEIGHT = "SrcHeight";
	public static final String PARAM_SRC_TOP = "SrcTop";
	public static final String PARAM_SRC_BOTTOM = "SrcBottom";
	public static final String PARAM_SRC_LEFT = "SrcLeft";
	public static final String PARAM_SRC_RIGHT = "SrcRight";
	

	// authentication
	public static final String PARAM_AUTH_YES 				= "Yes";
	/**
	 * These flags are the text "Yes" and "No". OESubItem reads its available flag with
	 * Boolean.parseBoolean, which turns "Yes" into false, so the two conventions must not be
	 * mixed.
	 */
	public static final String PARAM_AUTH_NO 				= "No";
	public static final String PARAM_AUTH_PTZ 				= "PTZ";
	public static final String PARAM_AUTH_PTZPRESETS 		= "Preset";
	public static final String PARAM_AUTH_OUTPUTSEVENTS 	= "OutputsAndEvents";
	public static final String PARAM_AUTH_PLAYBACK 			= "Playback";
	public static final String PARAM_AUTH_VIDEOPUSH 		= "VideoPush";
	public static final String PARAM_AUTH_VIDEOPUSH_LOC 	= "VideoPushLocation";
	public static final String PARAM_AUTH_VIDEOPUSH_AUDIO 	= "VideoPushAudio";
	public static final String PARAM_AUTH_FOOTAGE 			= "Footages";
	public static final String PARAM_AUTH_INVESTIGATIONS 	= "Investigations";
	public static final String PARAM_AUTH_NOSCALED_IMAGES 	= "SupportNoScaledImages";

	
	
	// Send request to VMS server to get audio.
	public static final String PARAM_AUDIO_STREAM = "Audio";

	// Audio
	public static final String PARAM_AUDIO_PLAYBACK_CONTROLLER_ID = "PlaybackControllerId";
	public static final String PARAM_AUDIO_ENCODING = "AudioEncoding";
	public static final String PARAM_AUDIO_NUMBER_OF_CHANNELS = "AudioChannelsNumber";
	public static final String PARAM_AUDIO_SAMPLING_RATE = "AudioSamplingRate";
	public static final String PARAM_AUDIO_BITES_PER_SAMPLE = "AudioBitsPerSample";
	// supported encodings:
	public static final String PARAM_AUDIO_ENCODING_MP3 = "Mp3";
	
	public static final String PARAM_METHOD_TYPE 	= "MethodType";
	public static final String PARAM_METHOD_PULL 	= "Pull";
	public static final String PARAM_METHOD_PUSH 	= "Push";

	// Signal type
	public static final String PARAM_SIGNAL_TYPE 	= "SignalType";
	public static final String PARAM_SIGNAL_LIVE 		= "Live";
	public static final String PARAM_SIGNAL_PLAYBACK 	= "Playback";
	public static final String PARAM_SIGNAL_UPLOAD 		= "Upload";

	// PTT parameters
	public static final String PARAM_PTT_SPEAK = "Speak";

	//DirectStreamingInitiate values
	public static final String PARAM_PAYLOAD_TYPE_DIRECT_STREAMING_H264 = "H264";//PayloadType value
	public static final String PARAM_PAYLOAD_TYPE_DIRECT_STREAMING_H265 = "H265";//PayloadType value


	// Export to investigation ----------------------------------
	public static final String PARAM_INVESTIGATION_ID 					= "InvestigationId";  // unique Investigation id.
	public static final String PARAM_PRIME_LENGTH 					= "PrimeLength";  // prime length
	public static final String PARAM_PUBLIC_KEY 					= "PublicKey";
	public static final String PARAM_FPS 							= "Fps";
	public static final String PARAM_COMPRESSION_LVL 				= "ComprLevel";
	public static final String PARAM_STREAM_TYPE 					= "StreamType";
	public static final String PARAM_NO_NEXT_PLAYLIST_TO_DOWNLOAD 	= "NoNextPlaylistOnDownload";
	public static final String ITEM_CAMERA_ID 		= "CameraId";
	
	public static final String PROP_SIZE 							= "Size";
	// ------------------------------------------------------------

	////////////////////////////////////////////////////////////
	// Event:
	public static final String EVENT_SOURCE = "Source";
	public static final String EVENT_TIMESTAMP = "Timestamp";
	public static final String EVENT_MESSAGE = "Message";

	////////////////////////////////////////////////////////////
	// Out parameters:

	public static final String PARAM_FOOTAGE_NAME = "FootageName";
	public static final String PARAM_FILE_NAME = "FileName";
	public static final String PARAM_ALARM_ID = "AlarmId";
	/**
	 * PARAM_ALARM_TIMESTAMP, PARAM_TIMESTAMP, ALARM_TIMESTAMP and EVENT_TIMESTAMP all hold
	 * "Timestamp". PARAM_ALARM_COUNT and PARAM_COUNT likewise share "Count".
	 */
	public static final String PARAM_ALARM_TIMESTAMP = "Timestamp";
	public static final String PARAM_ALARM_SOURCEID = "SourceId";
	public static final String PARAM_ALARM_COUNT = "Count";
	public static final String PARAM_BOOKMARKS_EXTENDED_SEARCH_CAMERA_IDS = "SupportsBookmarkExtendedSearchCameraIds";
	public static final String PARAM_COUNT = "Count";
	public static final String PARAM_FILE_SIZE = "FileSize";

	public static final String TILE_SERVER = "TileServer";
	public static final String PROP_COMPLETED_TIME = "CompletedTime";
	public static final String PROP_CAMERA_NAME  = "CameraName";
	public static final String PROP_QUEUED_TIME  = "QueuedTime";
	public static final String PROP_FILE_NAME  = "FileName" ;
	public static final String PROP_STATE  = "State";
	public static final String PROP_USER = "User";
	public static final String PROP_THUMB_LINK = "ThumbLink";


	// Investigations -------------------------------------
	public static final String PARAM_EXPORT_DATABASE = "ExportDatabase";
	public static final String PARAM_TIME_RANGE_BEGIN = "TimeRangeBegin";
	public static final String PARAM_TIME_RANGE_END = "TimeRangeEnd";
	public static final String PARAM_CAN_EXPORT_JPEG= "ExportJpeg";
	public static final String PARAM_THUMBNAIL = "Thumbnail";
	public static final String PARAM_CAN_EXPORT_AVI = "ExportAvi";
	public static final String PARAM_VIEW_OTHERS_INVESTIGATIONS = "ViewOthersInvestigations";
	public static final String PARAM_VIEW_OTHERS_EXPORTS = "ViewOthersExports";
	public static final String PARAM_INVESTIGATION_EXPORT_TYPE = "ExportType";
	public static final String PARAM_BEFORE_TIME = "BeforeTime";
	public static final String PARAM_AFTER_TIME = "AfterTime";
	public static final String PARAM_BEFORE_COUNT = "BeforeCount";
	public static final String PARAM_AFTER_COUNT = "AfterCount";

	// --------------------------------------------------------------

	public static final String INVESTIGATION_EXPORT_TYPE_AVI 	= "Avi";
	public static final String INVESTIGATION_EXPORT_TYPE_DB 	= "Db";
	public static final String INVESTIGATION_EXPORT_TYPE_MKV 	= "Mkv";

	
	// .....................................................................

	public static final String PARAM_FCM_VERSION = "CloudProtocolVersion";
	public static final String PARAM_PRODUCT_CODE = "ServerProductCode";

	public static final String PARAM_PROTOCOL_TYPE = "Protocol";

	public static final String PARAM_PRODUCT_MAIN = "1";
	public static final String PARAM_PRODUCT_LTSB = "2";
	
	public static final String PARAM_SEEK_TYPE = "SeekType";

	// 	External integration support.
	public static final String PARAM_PTZ_MOVE = "PtzMove";
	public static final String PARAM_PTZ_PRESET = "PtzPreset";
	public static final String PARAM_PTZ_GESTURES = "PtzGestures";
	public static final String PARAM_ALL_VIEWS_AND_CAMERAS = "AllViewsAndCamerasEnabled";

	// remote system information
	public static final String PARAM_SUPPORTS_SMART_MAP = "SupportsSmartMap";
	public static final String PARAM_SUPPORTS_ALARMS = "SupportsAlarms";
	public static final String PARAM_SUPPORTS_ACCESS_CONTROL = "SupportsAccessControl";
	public static final String PARAM_SUPPORTS_BOOKMARKS = "SupportsBookmarks";
	public static final String PARAM_COBRANDING_ENABLED = "CoBranding";
	public static final String PARAM_COBRANDING_LOGO = "CoBrandingLogoLarge";
	public static final String PARAM_COBRANDING_ICON = "CoBrandingLogoSmall";
	public static final String PARAM_SERVER_DESCRIPTION = "ServerDescription";
	public static final String PARAM_INCLUDE_PACKAGES = "IncludePackages";

	public static final String PARAM_ALARM_SETTING_LEVEL = "Level";
	public static final String PARAM_ALARM_SETTINGS_PRIORITIES = "Priorities";
	public static final String PARAM_ALARM_SETTINGS_STATES = "States";
	/**
	 * PARAM_EXCLUDE_PRIORITIES holds "Priority", the same as ALARM_PRIORITY. PARAM_EXCLUDE_STATES
	 * holds "State", the same as ALARM_STATE and PROP_STATE.
	 */
	public static final String PARAM_EXCLUDE_PRIORITIES = "Priority";
	public static final String PARAM_EXCLUDE_STATES = "State";
	public static final String PARAM_ALARM_OPERATOR = "Operator";
	public static final String PARAM_ALARM_OPERATOR_GT = "GreaterThan";
	public static final String PARAM_ALARM_OPERATOR_LT = "LessThan";

	public static final String PARAM_ITEM_KIND 	= "ItemKind";
	public static final String PARAM_ITEM_ID 	= "ItemId";

	/*  ---------------- Accss Control constants ------------------- */
	public static final String ACCESS_CTRL_SYSTEMS_COUNT = "AccessControlSystemsCount";
	public static final String ACCESS_CTRL_SYSTEM_NAME = "AccessControlSystemName";
	public static final String ACCESS_CTRL_SYSTEM_ID = "AccessControlSystemId";
	public static final String ACCESS_CTRL_KIND_ID = "AccessControlKindId";
	
	public static final String ACCESS_CTRL_COMMAND_TYPE = "AccessControlCommandType";
	public static final String ACCESS_CTRL_COMMAND_TYPE_ID = "AccessControlCommandTypeId";
	
	public static final String ACCESS_CTRL_DOOR_ITEM = "AccessControlDoor";
	public static final String ACCESS_CTRL_DOOR_NAME = "AccessControlDoorName";
	public static final String ACCESS_CTRL_ACCESS_CTRL_COMMANDS = "AccessControlCommands";
	public static final String ACCESS_CTRL_DOOR_ID = "AccessControlDoorId";
	public static final String ACCESS_CTRL_OPERATIONAL_INSTANCE_ID = "AccessControlOperationalInstanceId";
	
	public static final String ACCESS_CTRL_TRIGGER_SOURCE_OBJECT_ID = "AccessControlTriggerSourceObjectId";
	
	public static final String ACCESS_CTRL_DOOR_CATEGORIES = "AccessControlDoorCategories";
	public static final String ACCESS_CTRL_DOOR_STATES = "AccessControlDoorStates";
	public static final String ACCESS_CTRL_DOOR_STATE_NAMES = "AccessControlDoorStateNames";
	public static final String ACCESS_CTRL_DOOR_STATE_RECEIVED_TIME = "AccessControlDoorStatesReceivedTime";

	/**
	 * ACCESS_CTRL_EVENT_NAME carries the string "AccessControlEventId", not a name-like string.
	 * ACCESS_CTRL_EVENT_ID below instead carries "EventId", which PARAM_EVENT_ID also holds.
	 */
	public static final String ACCESS_CTRL_EVENT_NAME = "AccessControlEventId";
	public static final String ACCESS_CTRL_EVENT_ITEM = "AccessControlEvent";

	public static final String ACCESS_CTRL_REASON = "AccessControlReason";

	public static final String ACCESS_CTRL_CREDENTIAL_HOLDERS = "AccessControlCredentialHolders";
	public static final String ACCESS_CTRL_CREDENTIAL_HOLDER_PROPERTIES = "AccessControlCredentialHolderProperties";
	public static final String ACCESS_CTRL_CREDENTIAL_HOLDER_ROLES = "AccessControlCredentialHolderRoles";
	public static final String ACCESS_CTRL_EVENT_ID = "EventId";
	public static final String ACCESS_CTRL_SOURCE_ID = "SourceId";
	// --------------------------------------------------------------

	public static final String ACCESS_CTRL_DOOR_TYPE = "AccessControlDoorType";

	/*  ---------------- Accss Control constants ------------------- */
	public static final String PARAM_ACCESS_CTRL_EVENT_CATEGORY_ID = "ExcludedAccessControlEventCategoryIds";
	public static final String PARAM_ACCESS_CTRL_INCLUDE_TOTAL_COUNT = "AccessControlIncludeEventsCount";
	public static final String PARAM_ACCESS_CTRL_TOTAL_COUNT = "AccessControlEventsCount";
	public static final String PARAM_ACCESS_CTRL_START_TIMESTAMP = "AccessControlStartTimestamp";
	public static final String PARAM_ACCESS_CTRL_END_TIMESTAMP = "AccessControlEndTimestamp";
	public static final String PARAM_ACCESS_CTRL_PAGE_SIZE = "AccessControlPageSize";
	public static final String PARAM_ACCESS_CTRL_PAGE = "AccessControlPage";
	public static final String PARAM_ACCESS_CTRL_TRIGGER_SOURCE_KIND_ID = "TriggerSourceKindId";
	public static final String PARAM_ACCESS_CTRL_TRIGGER_SOURCE_OBJECT_ID = "TriggerSourceObjectId";
	// --------------------------------------------------------------

	// Arrays : ___________________________________________________________
	public static final String IN_CONST_EVENTS 	= "Events";
	public static final String IN_CONST_OUTPUTS = "Outputs";
	
	

	/**
	 * Null until a constructor or setType assigns it. toString() prints the literal "null" in that
	 * case.
	 */
	private String type = null;
	private String name = null;

	/**
	 * Null until set. toString() decides whether to print error details by testing equality
	 * against RESULT_ERROR.
	 */
	private String result = null;
	private String error = null;
	/**
	 * Defaults to 0, which is not among the declared codes. The int-only constructor and
	 * setErrorCode are the ways it changes.
	 */
	private int errorCode = 0;
	/**
	 * Defaults to 0 until setSequence is called. It appears first in toString() output as "seq".
	 */
	private int sequence = 0;

	/**
	 * Static parameters <br>
	 * K, V <br>
	 * ex : Param_Name = Param_Value <br>
	 */
	private HashMap<String, String> inParams = new HashMap<String, String>();
	/**
	 * Holds the values returned in a reply. Filling it through addOutputParam keeps connection_id
	 * in step with the "ConnectionId" entry; writing through the map returned by getOutputParam()
	 * does not.
	 */
	private HashMap<String, String> outParams = new HashMap<String, String>();

	/**
	 * Accepts entries of any type in insertion order. getInvestigationsData and getExportsData
	 * filter this list by each entry's type string.
	 */
	private List<CommunicationItem> items = new ArrayList<CommunicationItem>();

	/**
	 * A Vector rather than a list, so single add and get calls are synchronized. Iterating over it
	 * while another thread adds still needs external locking.
	 */
	private Vector<SubItem> subItems = new Vector<SubItem>();

	private List<RecordData> records = new ArrayList<RecordData>();

	/*-- information about output and event settings
	 * 
	 */
	private List<List<OESubItem>> outputs = new ArrayList<List<OESubItem>>();
	private List<List<OESubItem>> events = new ArrayList<List<OESubItem>>();
	private List<ExportSubItem> exports = new ArrayList<ExportSubItem>();

	/**
	 * Holds the decoded bytes, not the Base64 text. It stays null when no thumbnail was set or the
	 * text was null.
	 */
	private byte[] thumbnail = null;

	/**
	 * A cached copy of the "ConnectionId" output parameter. It is written only inside
	 * addOutputParam.
	 */
	private String connection_id = null;
	/**
	 * Starts as an empty map. setResponseHeaders replaces the reference, so after a call with null
	 * the getter returns null.
	 */
	private Map<String, String> respHeaders = new HashMap<String, String>();

	/**
	 * Leaves every field at its default: type, name and result null, codes 0, and all collections
	 * empty.
	 */
	public CommunicationCommand() {
	}

	/**
	 * Builds an error response with no name. Because result is RESULT_ERROR, toString() prints the
	 * given code, for example "result: Error, error_code: 1000" for INERROR_CONNECTION_TIMEOUT.
	 */
	public CommunicationCommand(int errorCode) {
		this.type = CMD_TYPE_RESPONSE;
		this.result = RESULT_ERROR;
		this.errorCode = errorCode;
	}

	/**
	 * Sets only type and name. result stays null, so toString() shows "result: null" and no error
	 * details.
	 */
	public CommunicationCommand(String type, String name) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Takes the error text but leaves errorCode at 0. A caller that needs a code must follow this
	 * with setErrorCode.
	 */
	public CommunicationCommand(String type, String result, String error) {
		this.type = type;
		this.result = result;
		this.error = error;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getSequence() {
		return this.sequence;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return this.result;
	}

	/**
	 * No check ties this to the result field. A code set while result is not "Error" is stored but
	 * left out of toString().
	 */
	public void setErrorCode(int err_code) {
		this.errorCode = err_code;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return this.error;
	}

	/**
	 * Clearing the field first means a null argument erases any earlier thumbnail instead of
	 * keeping it.
	 */
	public void setThumbnail(String txt) {
		this.thumbnail = null;
		if(txt == null)
			return;
		// Malformed input makes decode throw IllegalArgumentException, and the thumbnail is
		// already null when that happens.
		this.thumbnail = Base64.decode(txt, Base64.DEFAULT);
	}

	public byte[] getThumbnail() {
		return this.thumbnail;
	}

	/**
	 * A repeated name replaces the earlier value, since the map keeps one value per key. Null
	 * names and values are accepted because HashMap allows them.
	 */
	public void addInputParam(String name, String value) {
		this.inParams.put(name, value);
	}

	/**
	 * Returns the live map, not a copy. Changes made by the caller are sent or printed along with
	 * this command.
	 */
	public HashMap<String, String> getInputParam() {
		return this.inParams;
	}

	/**
	 * The connection id is cached only when the key equals "ConnectionId" exactly. A later put
	 * with that key overwrites both the map entry and the cache, and a null value clears the
	 * cache.
	 */
	public void addOutputParam(String name, String value) {
		this.outParams.put(name, value);
		if (CONNECTION_ID.equals(name))
			this.connection_id = value;
	}

	public HashMap<String, String> getOutputParam() {
		return this.outParams; 
	}

	/**
	 * Appends in arrival order and accepts duplicates and null.
	 */
	public void addSubItem(SubItem sub_item) {
		this.subItems.addElement(sub_item);
	}

	public Vector<SubItem> getSubItems() {
		return this.subItems;
	}

	/**
	 * The list accepts null. A null entry would make getInvestigationsData and getExportsData fail
	 * when they call getType on it.
	 */
	public void addItems(CommunicationItem item) {
		this.items.add(item);
	}

	public List<CommunicationItem> getItemsList() {
		return this.items;
	}
	
	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing command and
	 * must be built as command.new ExportSubItem(...).
	 */
	public class ExportSubItem {
		private String id = null, cameraId, cameraName, name, eType, user, link, thumbLink;
		private int state;
		private long startTime, endTime, queuedTime, completedTime, size;

		/**
		 * The argument order differs from the field declaration: name comes before cameraId, and
		 * thumbLink and state come before link. Positional mistakes compile silently whenever two
		 * String or long parameters are swapped.
		 */
		public ExportSubItem(String id, String name, String cameraId, String cameraName, String eType, long start, long end, long queued, long completed, long size, String user, String thumbLink, int state, String link) {
			this.id = id;
			this.name = name;
			this.cameraId = cameraId;
			this.cameraName = cameraName;
			this.eType = eType;
			this.startTime = start;
			this.endTime = end;
			this.queuedTime = queued;
			this.completedTime = completed;
			this.size = size;
			this.user = user;
			this.thumbLink = thumbLink;
			this.state = state;
			this.link = link;
		}

		public String getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		public String getExportType() {
			return this.eType;
		}

		public String getUser() {
			return this.user;
		}

		public String getCameraId() {
			return this.cameraId;
		}

		public String getCameraName() {
			return this.cameraName;
		}

		public String getThumbnailLink() {
			return this.thumbLink;
		}

		public String getLink() {
			return this.link;
		}

		public int getState() {
			return this.state;
		}

		public long getStartTime() {
			return this.startTime;
		}

		public long getEndTime() {
			return this.endTime;
		}

		public long getQueuedTime() {
			return this.queuedTime;
		}

		public long getCompletedTime() {
			return this.completedTime;
		}

		public long getSize() {
			return this.size;
		}

		/**
		 * Ends with Object's own toString(), the class name plus a hash code. That suffix tells
		 * instances apart in logs even when every field matches.
		 */
		public String toString() {
			return "ExportSubItem[ " 
				+ "Name: " + this.getName() 
				+ ", Id: " + this.getId()
				+ ", ExportType: " + this.getExportType()
				+ ", Size: " + this.getSize()
				+ ", User: " + this.getUser()
				+ ", State: " + this.getState()
				+ ", StartTime: " + this.getStartTime()
				+ ", EndTime: " + this.getEndTime()
				+ ", QueuedTime: " + this.getQueuedTime()
				+ ", CompletedTime: " + this.getCompletedTime()
				+ ", CameraName: " + this.getCameraName()
				+ ", CameraId: " + this.getCameraId()
				+ ", Link: " + this.getLink()
				+ ", ThumbnailLink: " + this.getThumbnailLink()
				+ "] "
				+ super.toString();
		}
	}

	/**
	 * A static nested class and Serializable, so it can be built without a command and carried
	 * between components. Neither it nor its subclasses override equals, so comparisons are by
	 * identity.
	 */
	public static class SubItem implements Serializable {
		private String id = null, name, type;
		private int subItems = 0;
		private int width = 0, height = 0;

		/**
		 * The count is parsed with Integer.parseInt, and any failure leaves 0 silently. For
		 * example, "12" gives 12, while null, "abc" or " 5" all give 0, because parseInt does not
		 * trim spaces.
		 */
		public SubItem(String id, String name, String type, String subItemsCount) {
			this.id = id;
			this.name = name;
			this.type = type;

			if (null != subItemsCount) {
				try {
					this.subItems = Integer.parseInt(subItemsCount);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Each dimension is parsed on its own, and a null or unparsable value leaves that field
		 * unchanged instead of resetting it. For example, ("640", "x") sets width to 640 and keeps
		 * the previous height.
		 */
		public void setWidthHeight(String width, String height) {
			if (null != width) {
				try {
					this.width = Integer.parseInt(width);
				} catch (Exception e) {
				}
			}
			if (null != height) {
				try {
					this.height = Integer.parseInt(height);
				} catch (Exception e) {
				}
			}
		}

		public String getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}
		
		public String getType() {
			return this.type;
		}

		/**
		 * Returns the count parsed in the constructor. For a SubItemContainer it can differ from
		 * getItems().size(), since nothing links the two.
		 */
		public int getSubItems() {
			return this.subItems;
		}

		public int getWidth() {
			return this.width;
		}

		public int getHeight() {
			return this.height;
		}
	}

	/**
	 * Adds a child list to a SubItem so nested structures can be built. The declared count from
	 * the constructor is kept separately from the children actually added.
	 */
	public static class SubItemContainer extends SubItem {
		private ArrayList<SubItem> items = new ArrayList<SubItem>();

		public SubItemContainer(String id, String name, String type, String subItemsCount) {
			super(id, name, type, subItemsCount);
		}
		

		public void addElement(SubItem item) {
			items.add(item);
		}

		/**
		 * Removal matches by identity, because SubItem does not override equals. Only the exact
		 * object that was added is removed, and only its first occurrence.
		 */
		public void removeElement(SubItem item) {
			items.remove(item);
		}

		public ArrayList<SubItem> getItems() {
			return this.items;
		}

		/**
		 * Stores the caller's list itself rather than a copy, so later edits to that list show up
		 * here.
		 */
		public void setItems(ArrayList<SubItem> aItems) {
			this.items = aItems;
		}
	}

	/**
	 * Stores the three location values exactly as passed, with no conversion or range check.
	 */
	public static class GisMapLocation extends SubItem {

		private double LocationPositionX, LocationPositionY;
		private int zoomLevel;

		public GisMapLocation(String id, String name, String type, String subItemsCount, double LocationPositionX, double LocationPositionY, int zoomLevel){
			super(id, name, type, subItemsCount);
			this.LocationPositionX = LocationPositionX;
			this.LocationPositionY = LocationPositionY;
			this.zoomLevel = zoomLevel;
		}

		public double getLocationPositionX() {
			return LocationPositionX;
		}

		public double getLocationPositionY() {
			return LocationPositionY;
		}

		public int getZoomLevel() {
			return zoomLevel;
		}

	}

	/**
	 * Stores the camera position and view-zone values exactly as passed, with no conversion or
	 * range check.
	 */
	public static class GisMapCamera extends SubItem {
		private double CameraPositionX, CameraPositionY, ViewZoneFieldOfView, ViewZoneViewDepth, ViewZoneViewDirection;

		public GisMapCamera(String id, String name, String type, String subItemsCount, double CameraPositionX, double CameraPositionY, double ViewZoneFieldOfView, double ViewZoneViewDepth, double ViewZoneViewDirection){
			super(id, name, type, subItemsCount);
			this.CameraPositionX = CameraPositionX;
			this.CameraPositionY = CameraPositionY;
			this.ViewZoneFieldOfView = ViewZoneFieldOfView;
			this.ViewZoneViewDepth = ViewZoneViewDepth;
			this.ViewZoneViewDirection = ViewZoneViewDirection;
		}

		public double getCameraPositionX(){return CameraPositionX;}
		public double getCameraPositionY(){return CameraPositionY;}
		public double getViewZoneFieldOfView(){return ViewZoneFieldOfView;}
		public double getViewZoneViewDepth(){return ViewZoneViewDepth;}
		public double getViewZoneViewDirection(){return ViewZoneViewDirection;}
	}

	/**
	 * Appends in call order, accepts duplicates, and getRecordings exposes the same list.
	 */
	public void addRecordingSequence(RecordData rec_seq) {
		records.add(rec_seq);
	}

	public List<RecordData> getRecordings() {
		return records;
	}

	/**
	 * Each call adds one group rather than merging items. Two calls with three items each
	 * therefore give getOutputs().size() == 2, and toString() reports "output_items size: 2".
	 */
	public void addOutputsGroup(List<OESubItem> output_items) {
		this.outputs.add(output_items);
	}

	public List<List<OESubItem>> getOutputs() {
		return this.outputs;
	}

	/**
	 * Works like addOutputsGroup, but for the events list. The group list is stored by reference,
	 * not copied.
	 */
	public void addEventsGroup(List<OESubItem> events_items) {
		this.events.add(events_items);
	}

	public List<List<OESubItem>> getEvents() {
		return this.events;
	}

	public void addExport(ExportSubItem export_item){
		this.exports.add(export_item);
	}

	public List<ExportSubItem> getExports(){
		return this.exports;
	}

	/**
	 * Matching ignores case, so an item typed "investigation" or "INVESTIGATION" is included. Each
	 * call returns a new list, but its elements are the same objects held in items.
	 */
	public List<CommunicationItem> getInvestigationsData() {
		List<CommunicationItem> result = new ArrayList<CommunicationItem>();
		for(CommunicationItem ci: this.items) {
			if(ci.getType().equalsIgnoreCase("Investigation"))
				result.add(ci);
		}
		return result;
	}
	
	/**
	 * Same filter as getInvestigationsData, keyed on "Export". It reads items, not the exports
	 * list that addExport fills.
	 */
	public List<CommunicationItem> getExportsData() {
		List<CommunicationItem> result = new ArrayList<CommunicationItem>();
		for(CommunicationItem ci: this.items) {
			if(ci.getType().equalsIgnoreCase("Export"))
				result.add(ci);
		}
		return result;
	}
	
	/**
	 * Reflects only values that went through addOutputParam. It is null until a "ConnectionId"
	 * output parameter is added.
	 */
	public String getConnectionId() {
		return this.connection_id;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Command { ");
		stringBuilder.append("seq: ").append(this.sequence).append(", ");
		stringBuilder.append("name: ").append(this.name).append(", ");
		stringBuilder.append("type: ").append(this.type).append(", ");
		stringBuilder.append("result: ").append(this.result);
		// The error code and text appear only when result equals "Error" exactly. The text is
		// added only if it is non-null.
		if(RESULT_ERROR.equals(this.result)) {
			stringBuilder.append(", ").append("error_code: ").append(this.errorCode);
			if(this.error != null)
				stringBuilder.append(", ").append("error_string: ").append(this.error);
		}
		// Each map is appended through HashMap.toString(), so key order follows hashing and may
		// differ between runs with the same content.
		if(null != this.inParams && this.inParams.size() > 0) {
			stringBuilder.append(", ").append("inputParams: { ").append(this.inParams).append(" }");
		}
		if(null != this.outParams && this.outParams.size() > 0) {
			stringBuilder.append(", ").append("outputParams: { ").append(this.outParams).append(" }");
		}
		// Sub-items, outputs and events are reported as counts only. For outputs and events the
		// count is groups, not individual entries.
		if(null != this.subItems && this.subItems.size() > 0) {
			stringBuilder.append(", ").append("subItems size: ").append(this.subItems.size());
		}
		if(null != this.outputs && this.outputs.size() > 0) {
			stringBuilder.append(", ").append("output_items size: ").append(this.outputs.size());
		}
		if(null != this.events && this.events.size() > 0) {
			stringBuilder.append(", ").append("events_items size: ").append(this.events.size());
		}
		stringBuilder.append(" }");
		return stringBuilder.toString();
	}

	/**
	 * A non-static inner class, so instances must be created through a command instance, as
	 * command.new OESubItem(...). It marks rows as either group headers or plain entries.
	 */
	public class OESubItem {

		/**
		 * Compile-time int constants, which is why they are allowed inside this inner class.
		 */
		public static final int OE_HEADER = 0;
		public static final int OE_ITEM = 1;

		private int type = OE_ITEM;
		private String id = null, name, cameraId;
		private boolean available;

		/**
		 * Creates an item entry.
		 * 
		 * @param id
		 *            Output or Event
		 * @param name
		 * @param cameraId
		 * @param available
		 */
		public OESubItem(String id, String name, String cameraId, String available) {
			this.id = id;
			this.name = name;
			this.cameraId = cameraId;
			this.available = Boolean.parseBoolean(available);
		}

		/**
		 * Creates a header or item entry.
		 * 
		 * @param type
		 *            OE_HEADER | OE_ITEM
		 * @param id
		 * @param name
		 * @param cameraId
		 * @param available
		 */
		public OESubItem(int type, String id, String name, String cameraId, String available) {
			this.type = type;
			this.id = id;
			this.name = name;
			this.cameraId = cameraId;
			this.available = Boolean.parseBoolean(available);
		}

		public boolean isAvailable() {
			return available;
		}

		public String getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		public String getCameraId() {
			return this.cameraId;
		}

		public boolean isHeader() {
			return this.type == OE_HEADER;
		}
	}

	/**
	 * Stores the caller's map by reference. Later changes to that map are visible here, and null
	 * is stored as given.
	 */
	public void setResponseHeaders(Map<String, String> headers) {
		respHeaders = headers;		
	}
	
	public Map<String, String> getResponseHeaders() {
		return respHeaders;
	}
}
