package com.melnenix.framework.attachment.fileupload;

import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import eu.medsea.mimeutil.MimeUtil2;
import eu.medsea.util.EncodingGuesser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**Class handles the file validations for file uploaded by the user based on the 
 * MimeType, Text File Encoding Type and Extensions. 
 * @see MagicMimeMimeDetector
 */
public class MimeTypeValidator {
	
	/** Default text encodings which are allowed to be uploaded in the system.*/
	private final String DEFAULT_SUPPORTED_TEXT_ENCODINGS = ExpenseMapAppProperties.getTextEncodinsAllowed();
	
	/** All Mime Types which are allowed to be uploaded in the system.
	 * <p>Note: Crucial functionality (using MagicMime detector as primary detector).
	 * Current detector works on Magic bytes of the underlying file.*/
	private final String DEFAULT_MIME_TYPES_ALLOWED = ExpenseMapAppProperties.getMimeTypesAllowed();
	
	/** Set which contains list of allowed file extensions. Corresponding file extension of the 
	 * uploaded file will be checked against this list.*/
	private Set<String> FILEEXTENSION_LIST = null;
	
	/**
	 * List of file extensions which are allowed to be 
	 * uploaded by the user in the system. These extensions will be validated at system level.
	 */	
	private final String DEFAULT_FILE_EXTENSION_ALLOWED = ExpenseMapAppProperties.getFileExtensionAllowed();

	/**Map represent all the MimeTypes which are acceptedby the system.*/ 
	private SortedMap<String, SortedSet<String>> allowedMimeTypeList;
	
	/** MimeUtil is an utility class used to deduct the MimeType from given Inputstream.*/
	private static MimeUtil2 mimeUtil = null;
	
	/**
	 * Constructor. Loads the list of the allowed mimetypes.
	 */
	public MimeTypeValidator() {
		init();
	}
	
	/** Initialize map with mime types. The map is loaded with the default content-type/subcontent-types supported 
	 * by the system. 
	 */
	protected void init() {
		mimeUtil = new MimeUtil2();
		allowedMimeTypeList = new TreeMap<String, SortedSet<String>>();
		
		
		// Each configured encoding is trimmed and lower-cased before being handed over, so "UTF-8,
		// ISO-8859-1" registers "utf-8" and "iso-8859-1".
		String[] stringListParameter = DEFAULT_SUPPORTED_TEXT_ENCODINGS.split(",");
		/** this code is used to retrieve set of string parameters.*/
		List<String> listWithTrimmedValues = new ArrayList<String>();
		for(String value : stringListParameter){
			listWithTrimmedValues.add(value.trim().toLowerCase());
		}
		// The supported encodings are set on EncodingGuesser statically, so every validator
		// instance created later replaces them for all callers.
		EncodingGuesser.setSupportedEncodings(listWithTrimmedValues);
		// Only the MagicMime detector is registered, so the type is decided by the file's leading
		// bytes, not by its name or extension.
		mimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
		
		/** Retrieve the list of contentTypes configured for application.*/
		stringListParameter = DEFAULT_MIME_TYPES_ALLOWED.split(",");
		
		/**
		 * Main mime types represents the general content types like :
		 * 		Text
		 * 		application
		 * and so on so forth.
		 */
		String[] generalAndSubType;
		/**These set of mime sub types respresnt the sub content types inside main mime type group 
		 * for example.
		 * Text/html,
		 * Text/css
		 * and so on so forth.
		 */
		SortedSet<String> subTypes;
		// Entries are split on "/" but only the sub type is trimmed: "text/ html" gives key "text"
		// and sub type "html", while " text/html" gives key " text".
		for (String value : stringListParameter) {
			generalAndSubType = value.split("/");
			String generalType = generalAndSubType[0];
			subTypes = allowedMimeTypeList.get(generalType);
			// Several entries with the same general type share one sorted set, so
			// "text/html,text/css" becomes text -> {css, html}.
			if (subTypes == null) {
				subTypes = new TreeSet<String>();
				allowedMimeTypeList.put(generalType, subTypes);
			}
			// An entry without "/" such as "text" leaves an empty set, which later means every
			// text sub type is accepted.
			if (generalAndSubType.length > 1){
				subTypes.add(generalAndSubType[1].trim());
			}
		}
	}
	
	/** Method will add allow file extension in the map to verify.*/
	private void populateAllowedFileExtensionMap(){
		// Extensions are not trimmed or lower-cased here; spaces after commas stay part of the
		// stored value, and matching later ignores case only.
		String[] fileExtArray = DEFAULT_FILE_EXTENSION_ALLOWED.split(",");
		FILEEXTENSION_LIST = new HashSet<String>(fileExtArray.length);
		FILEEXTENSION_LIST.addAll(Arrays.asList(fileExtArray));
	}
	
	/** Method validates the given file extension is allowed to be uploaded or not.
	 * @param fileExt File extension of the file uploaded by the user.
	 * @return  true if the given file extension is allowed else Boolean.FALSE* */
	 private boolean isFileExtensionAllowed(String fileExt){
		// to get allowed file extension list, once set it keeps refering the same list for further processing.
		if (null == FILEEXTENSION_LIST){
			// The extension set is built lazily on first use and then reused for the life of this
			// instance.
			populateAllowedFileExtensionMap();
		}
		// An "all" entry in the configured list lets any extension through, including a null one.
		boolean isFileExtAllow = isFileExtensionExist("all");
		isFileExtAllow = isFileExtAllow ? true : isFileExtensionExist(fileExt);
		
		return isFileExtAllow;
	 }
	
	/** Method validates whether the given string (File extension) present into the allowed file extension list.
	 * @param fileExt File extension.
	 * @return true if the FILEEXTENSION_LIST contains the given file extension. */
	private boolean isFileExtensionExist(String fileExt){
		Iterator<String> itr;
		for(itr = FILEEXTENSION_LIST.iterator(); itr.hasNext(); ) {
			String aString = itr.next();
			// A linear scan is used because the comparison ignores case, which the HashSet lookup
			// would not.
			if(aString.equalsIgnoreCase(fileExt))
				return true;
		}
		return false;
	}
	
	/** Method validate the given Inputstream for expected media type and file extension.
	 * Every expected media type is supported to be uploaded by specific module and 
	 * every module have restriction for uploading supported file extensions. The method 
	 * will check whether the stream of bytes in InputStream is perfectly matching with the expected 
	 * media type and content supported by the module.
	 * @param is InputStrea which is having the stream of bytes.
	 * @param fileExt File extension of the file uploaded by the user.
	 * @param expMediaType MediaType expected to be in InputStream.
	 * @return true if the given InputStream is following the expected media type and file extension.
	 * @throws IOException if the given InputStream is not accessible.*/
	public boolean areAttachmentsValid(InputStream is, String fileExt, String expMediaType)
		throws IOException {
		
		boolean validAttachments = false;
		// The content check runs first and reads from the stream; the extension is only checked
		// when the content passed.
		validAttachments = isContentAllowed(is, expMediaType);
		validAttachments = validAttachments ? isFileExtensionAllowed(fileExt) : validAttachments;
		return validAttachments;
	}
	
	/** Method validates whether the given Inputstream is following the exoectedMediaType or not using the Mime Util.
	 * @param is InputStream having the list of stream of bytes.
	 * @param expMediaType Expected meda type for the given InputStream.
	 * @return true if the given media type for InputStream matches the expected media type.
	 */
	@SuppressWarnings("unchecked")
	private boolean isContentAllowed(InputStream is, String expMediaType) {
		// The stream is handed to MimeUtil2, which may read from it; callers should not rely on
		// its position afterwards.
		Collection<eu.medsea.mimeutil.MimeType> mimeTypes = mimeUtil.getMimeTypes(is);
		String mediaType;
		String subType;
		boolean contentAllowed = false;
		SortedSet<String> supportedSubTypes;
		
		// The first detected type that matches is enough; the loop stops there.
		for(Iterator<eu.medsea.mimeutil.MimeType> itr = mimeTypes.iterator(); itr.hasNext();) {
			eu.medsea.mimeutil.MimeType possibleMimeType = itr.next();
			mediaType = possibleMimeType.getMediaType();
			subType = possibleMimeType.getSubType();
			// A null expected media type accepts any detected media type that is configured.
			if (expMediaType == null || expMediaType.equalsIgnoreCase(mediaType)) {
				// A media type that is not configured at all returns null here and is never
				// accepted.
				supportedSubTypes = allowedMimeTypeList.get(mediaType);
				// a general type without sub types allows all of its sub types, except for "application"
				if (supportedSubTypes != null
					&& ((!mediaType.equals("application") && supportedSubTypes.isEmpty()) || supportedSubTypes.contains(subType))) {
					contentAllowed = true;
					break;
				}
			}
		}
		return contentAllowed;
	}
}
