/*
 * Turns a cube-processing request into a registered CMDD and a submitted job. The cube is looked
 * up by id or name, and a CMDD template is filled with the request's variables, which differ for a
 * new cube and an existing one. The CMDD is saved to the registry, and the cube id from that save
 * drives the job submission. The response carries that cube id and the job id.
 */
package com.melnenix.spendmanager.webservices.action;

import com.melnenix.spendmanager.components.cube.spi.cmdd.template.CmddTemplateService;
import com.melnenix.spendmanager.components.cube.spi.cmdd.template.CmddTemplateServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceProvider;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeResponseMsg;

import java.util.Map;

public class ProcessCubeAction {

	/**
	 * Each action instance takes its three services from their providers once, when it is created.
	 */
	private CubeRegistryService cubeRegistryService = CubeRegistryServiceProvider.getCubeRegistry();
	private DEJobServiceIntf deJobService = DEJobServiceProvider.getDEJobServiceImpl();
	private CmddTemplateService cmddTemplateService = CmddTemplateServiceProvider.getCmddTemplateService();

	
	public ProcessCubeResponseMsg run(ProcessCubeRequestMsg request) {
        
		
		String cubeName= request.getCubeName();
		String cubeId = request.getCubeId();
		String userId = request.getUser();
		
		// At least one of id or name must be given.
		if(cubeName==null && cubeId==null) {
			throw new IllegalArgumentException("Please specify cubeName or cubeId");
		}
		
		// A null result means no registered cube matched, so the code takes the new-cube path.
		CubeConfiguration cube = cubeRegistryService.findCube(cubeId, cubeName);
		
		String cmdd = null;
		Map<String, String> cmddTemplateVars = null;
		
		if(cube==null) {
			
			// template variables for a new cube
			cmddTemplateVars = request.getCubeMetaVariablesForNewCube();
		} else {
			
			//TODO: load any existing cmdd as template  
			cmddTemplateVars = request.getCubeMetaVariablesForExistingCube();
			
			// a cube given by its id alone keeps its registered name
			if(cubeName==null) {
				cubeName = cube.getName();
			}
		}
		
		cmdd = cmddTemplateService.loadCmddTemplate(cubeName, cmddTemplateVars);
		
		// the feed directory is named after the cube
		String cubeFeedDirRelativeToRootDir = cubeName;
		
		// save CMDD in registry
		cube = cubeRegistryService.saveCmdd(cube, cmdd, cubeFeedDirRelativeToRootDir, userId);
		// The id is read from the configuration that saveCmdd returns, because a new cube passes
		// null into the save.
		cubeId = String.valueOf(cube.getId());
		
		// This value is always null here.
		String originalCubeIdInSA = null;
		Integer jobId = deJobService.submitCubeProcessingWithPublishingAndRegistrationJob(cubeId, originalCubeIdInSA, cubeName, request.isSkipRegistration(), userId);
        
		ProcessCubeResponseMsg cubeProcessingResult = new ProcessCubeResponseMsg();
		cubeProcessingResult.setCubeId(cubeId);
		cubeProcessingResult.setJobId(jobId);
		
		return cubeProcessingResult;
	}
	

}
