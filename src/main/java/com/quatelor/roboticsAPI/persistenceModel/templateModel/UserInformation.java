package com.quatelor.roboticsAPI.persistenceModel.templateModel;

/**
 * The <code>info</code> entries of a template which become user parameters of its instances.
 */
public class UserInformation extends AdditionalInformation {
}
