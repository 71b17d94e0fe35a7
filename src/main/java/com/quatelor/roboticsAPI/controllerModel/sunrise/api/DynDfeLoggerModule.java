package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.math.BigDecimal;

public class DynDfeLoggerModule extends Module
{	
	/**
	 * The numeric values are the codes written into the DFE parameter; 1 is not used.
	 */
	public enum DataTypes {
		Int(0),
		Double(2),
		Bool(3);
		
		private int _value;
		DataTypes(int value){_value = value;}
		public int getValue(){return _value;}
	};
	
	/**
	 * Counters give each added parameter a unique, ordered suffix, e.g. DFE_000, DFE_001.
	 */
	private int _dfeCount = 0;
	private int _convFactorCount = 0;
	
	private final static String DFE_PREFIX = "DFE_";
	private final static String CONVERSIONFACTOR_PREFIX = "ConversionFactor_" ;
	
	private final static String NAME = "SuMoDynDFELogger";
	
	/**
	 * Configures the logger Module.
	 * @param instName is used as Module instance name
	 * @param logFileSize is used as chunk size of logged data
	 * @param pathName to the logfile
	 */
	public DynDfeLoggerModule(String instName, int logFileSize, String pathName)
	{
		// Loads under the fixed module name NAME; the other constructor lets the load name be
		// chosen.
		super(NAME);
		this.setInstanceName(instName);
		
		addParameter("LogSize", logFileSize);
		
		// Without a path no log file name parameter is set at all.
		if(pathName != null)
			addParameter("LogFileName", pathName);
	}
	
	/**
	 * Configures the logger Module with the given load name.
	 * @param soTitle the name under which the Module is loaded
	 * @param instName is used as Module instance name
	 * @param logFileSize is used as chunk size of logged data
	 * @param pathName to the logfile
	 */
	public DynDfeLoggerModule(String soTitle, String instName, int logFileSize, String pathName)
	{
		super(soTitle);
		this.setInstanceName(instName);
		
		addParameter("LogSize", logFileSize);
		
		if(pathName != null)
			addParameter("LogFileName", pathName);
	}
	
	
	public InPort addLoggableDFE(String name, DataTypes dataType, int sizeDim1, int sizeDim2)
	{
		// The value packs name, type code and both dimensions, e.g. "pos 2 6 1" for a 6x1 Double
		// entry named pos.
		addParameter(String.format("%s%03d", DFE_PREFIX, _dfeCount++), String.format("%s %d %d %d", name, dataType.getValue(), sizeDim1, sizeDim2));
		return this.addInPort(name);
	}
	public void addConversionFactor(String name, double conversionFactor)
	{
		// Formatted with %f, i.e. six decimals in the default locale, e.g. "scale 0.500000".
		String parameter = String.format("%s %s", name, BigDecimal.valueOf(conversionFactor).toPlainString());
		String modulParamName = String.format("%s%03d", CONVERSIONFACTOR_PREFIX, _convFactorCount++);
		
		addParameter(modulParamName, parameter);
	}
	
	
	public static boolean loadDynDFELogger(ISSRExecutor ssrExecutor, String instName) 
	{
		SSR ssrLoad = SSRFactory.createLoadCompound(	SunriseCompoundType.MODULE, 
															instName,
															NAME,
															SunriseCompoundMode.KernelMode,
															"");	
		Message response = ssrExecutor.sendSynchronousSSR(ssrLoad);


		// Only the first response parameter is read as the load result code.
		CompoundLoadResult loadResult = CompoundLoadResult.createFromNumber(response.getParamInt(0));
			
		// Success also covers the case where the object file was already loaded.
		if(loadResult == CompoundLoadResult.OK ||
			loadResult == CompoundLoadResult.OKWithStillLoadedCompoundObjFile)	{
			return true;
		}
		else if(loadResult == CompoundLoadResult.CompoundInstanceAlreadyRunning) {
			// An already running instance is not an error but reports that nothing new was loaded.
			return false;
		}

		// All other results are treated as failures and reported with the result name.
		throw new IllegalStateException("Unable to load DynDfeLogger Instance, reason: " + loadResult);
	}
	
	public static boolean unloadDynDFELogger(ISSRExecutor ssrExecutor, String instName) 
	{
		SSR ssrUnload = SSRFactory.createUnloadCompound(instName);
		Message response = ssrExecutor.sendSynchronousSSR(ssrUnload);

		CompoundLoadResult result = CompoundLoadResult.createFromNumber(response.getParamInt(0));
		
		if(result == CompoundLoadResult.OK ||
				result == CompoundLoadResult.OKWithStillLoadedCompoundObjFile) {
				return true;
		}
			
		// Unlike loading, any non-success result is reported as false instead of throwing.
		return false;
	}
}
