/*
 * Holds one investigation as received from the server: identity, creator, state, progress,
 * creation and modification times, the covered time range, a map of packages and the related
 * items. The full constructor sorts the given CommunicationItem list by type into camera and
 * imported-footage lists. The no-argument constructor leaves every field null or zero. Getters
 * return the stored objects themselves.
 */
package com.velvoza.mipsdkmobile.communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class InvestigationItem implements Serializable{

	public static final String AVI_PACKAGE_ID = "AviExportId";
	public static final String JPEG_PACKAGE_ID = "JpegExportId";
	public static final String MKV_PACKAGE_ID = "MkvExportId";
	public static final String PNG_PACKAGE_ID = "PngExportId";
	public static final String DB_PACKAGE_ID = "DbExportId";

	public static final String PACKAGE_TYPE = "PackageType";
	public static final String PACKAGE_SIZE = "PackageSize";

	private UUID id;//Investigation id
	private String name; //Investigation name
	private String createdBy; //Created by
	private String state; //Investigation State
	private String status; //Investigation Status
	private int statusProgress; //Investigation Status Progress
	private long createdAt;
	private long modifiedAt;
	private long startTime; //fromDate
	private long endTime; //toDate
	private HashMap<String, String> packages;
	private List<CommunicationItem> camerasData;
	private List<CommunicationItem> importedFootageData;
	public InvestigationItem() {
		super();
	}

	public InvestigationItem(UUID id, String name, String createdBy, String state,
                             String status, int statusProgress, long createdAt, long modifiedAt,
                             long startTime, long endTime, HashMap<String, String> packages,  List<CommunicationItem> itemsList)
	{
		this.id = id;
		this.name = name;
		this.createdBy = createdBy;
		this.state = state;
		this.status = status;
		this.statusProgress = statusProgress;
		this.createdAt = createdAt;
		this.modifiedAt = modifiedAt;
		this.startTime = startTime;
		this.endTime = endTime;
		// Stored by reference, so later changes to the caller's map show here.
		this.packages = packages;
		// itemsList must not be null, and each item needs a non-null type. Matching ignores case
		// and other types are dropped; for example, types Camera, export and Hardware give one
		// camera, one imported footage item and nothing for Hardware.
		List<CommunicationItem> camerasList = new ArrayList<CommunicationItem>(itemsList.size());
		List<CommunicationItem> importedFootageList = new ArrayList<CommunicationItem>();
		for (CommunicationItem cI: itemsList){
			String type = cI.getType();
			if (type.compareToIgnoreCase("Camera") == 0){
				camerasList.add(cI);
			} else if(type.compareToIgnoreCase("Export")==0){
				importedFootageList.add(cI);
			}
		}
		this.camerasData = camerasList;
		// importedFootageData stays null when no Export item exists, while camerasData is always a
		// list, possibly empty.
		if(!importedFootageList.isEmpty()){
			this.importedFootageData = importedFootageList;
		}
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getState() {
		return state;
	}

	public String getStatus() {
		return status;
	}

	public int getStatusProgress() {
		return statusProgress;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public long getModifiedAt() {
		return modifiedAt;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public HashMap<String, String> getPackages() {
		return packages;
	}

	public List<CommunicationItem> getCamerasData() {
		return camerasData;
	}

	public List<CommunicationItem> getImportedFootageData(){
		return importedFootageData;
	}
}
