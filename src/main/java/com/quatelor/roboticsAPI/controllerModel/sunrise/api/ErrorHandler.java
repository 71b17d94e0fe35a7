/*
 * Turns a packed integer error code from the Sunrise runtime into one readable sentence.
 * mapErrorString splits the code into a category, a detail code and a compound number using three
 * bit helpers. It then picks one of two message/identifier table pairs by category and formats the
 * pieces together. The four lookup tables are static maps filled once by the static initializer
 * when the class loads, and nothing shown writes to them after that. The class cannot be
 * instantiated and has only static methods.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to handle/convert error messages from sunrise system For
 * internal use only
 * 
 */
public final class ErrorHandler {
	/**
	 * Maps a preprocessing detail code to its symbolic identifier, such as 0x1a to
	 * PP_SPR_REJECTED_QUEUE_FULL. Category 1 appends this identifier in parentheses after the
	 * message.
	 */
	private static Map<Integer, String> _preprocessingErrorIds = new HashMap<Integer, String>();
	/**
	 * Maps a preprocessing detail code to its German message text. The text is read through
	 * getErrorMessage, so a code with no entry gets a fallback text instead of null.
	 */
	private static Map<Integer, String> _preprocessingErrorMessages = new HashMap<Integer, String>();

	/**
	 * Maps a control kernel detail code to its symbolic identifier. It is used only for category
	 * 2.
	 */
	private static Map<Integer, String> _controlKernelErrorIds = new HashMap<Integer, String>();
	/**
	 * Maps a control kernel detail code to its German message text. Codes 0x00 and 0x0f map to an
	 * empty string.
	 */
	private static Map<Integer, String> _controlKernelErrorMessages = new HashMap<Integer, String>();

	/**
	 * The private constructor keeps the helper from being instantiated.
	 */
	private ErrorHandler() {
	}

	/**
	 * The category is every bit above bit 15, shifted down with the sign-preserving shift. For
	 * example 0x00020305 gives 2. A negative code gives a negative category and so falls into the
	 * unknown-category branch.
	 */
	private static int getErrorCategory(int sprError) {
		return sprError >> 16;
	}

	/**
	 * The detail code is bits 8 to 15, so it always lies between 0 and 255; 0x00020305 gives 3.
	 * Values above the highest table key can still arrive here and reach the lookups.
	 */
	private static int getErrorDetailCode(int sprError) {
		return (sprError & 0xFF00) >> 8;
	}

	/**
	 * The compound number is the low byte minus one, so 0x00020305 gives 4 and a low byte of 0
	 * gives -1.
	 */
	private static int getCompoundId(int sprError) {
		return (sprError & 0xFF) - 1;
	}

	static {
		// The maps already exist at this point because their field initializers appear earlier in
		// the class and therefore run before this block. Detail code 0 in each message table maps
		// to an empty string.
		_preprocessingErrorMessages.put(0x00, "");

		_preprocessingErrorMessages
				.put(0x01,
						"Bei der Erstellung des FrameTransformationGraph ist ein Fehler aufgetreten. Entweder sind die notwendigen Frames inkonsistent (#CSPRKernel::eFrameInconsistent) oder beim Einfügen trat ein Fehler auf (#CSPRKernel::eFrameInsertionError).");
		_preprocessingErrorMessages
				.put(0x02,
						"Ein oder mehrere Compounds haben nicht auf die erste Vorverarbeitungsanfrage geantwortet. Das ist z.B. dann der Fall wenn ein Modul (nicht bei Pipes) nicht geladen wurde.");
		_preprocessingErrorMessages
				.put(0x03,
						"Der Multiplexer konnte ein oder mehrere DFEs nicht verschalten!");
		_preprocessingErrorMessages
				.put(0x04,
						"Eines oder mehrere Compounds antworteten nach Übermittlung der DFE-Konfiguration nicht");
		_preprocessingErrorMessages
				.put(0x05,
						"Es wurde versucht mehr, als eine Pipe im SPR einzusetzen!");
		_preprocessingErrorMessages.put(0x06, "Compound ist nicht bekannt");
		_preprocessingErrorMessages.put(0x07,
				"Beim Einfügen des SPRs in einen PipeSlot trat ein Fehler auf.");

		_preprocessingErrorMessages
				.put(0x08,
						"Die Übermittlung von Compound-Parametern schlug fehl.");
		_preprocessingErrorMessages
				.put(0x09,
						"Die Auswertung der Compound-Antwort führte zur Verwirrung des Sunrise-Kerns.");
		_preprocessingErrorMessages
				.put(0x0a,
						"Die FrameGenerator-Graph ist unvollständig, oder beim Anlegen der FrameGenerator-DFE ging etwas schief.");
		_preprocessingErrorMessages
				.put(0x0b,
						"Beim Registrieren von DFE-ReturnStates hat irgendetwas nicht geklappt.");
		_preprocessingErrorMessages
				.put(0x0c,
						"Die Auswertung des StopCondition-Ausdrucks nach DFE lieferte eine unbefriedigendes Ergebnis.");
		_preprocessingErrorMessages
				.put(0x0d,
						"Das Mapping des Multiplexers fuer die StopCondition schlug fehl.");
		_preprocessingErrorMessages
				.put(0x0e,
						"Bei der Berechnung der Offsets im Multiplexer trat ein Fehler auf.");
		_preprocessingErrorMessages
				.put(0x0f,
						"Beim Senden der DFE-Konfigurationsliste an eine Compound trat ein Fehler auf.");
		_preprocessingErrorMessages
				.put(0x10,
						"Eine Compound konnte keinen Worker für diese Aufgabe korrekt benennen.");
		_preprocessingErrorMessages
				.put(0x11,
						"Beim Anlegen der Selection Instanzen ist ein Fehler aufgetreten.");
		_preprocessingErrorMessages.put(0x12,
				"Eine service ID wurde zwei Mal in der DAG als Knote eingefügz");
		_preprocessingErrorMessages.put(0x13,
				"Fehler beim Eintragen einen Abhängigkeit in der DAG");
		_preprocessingErrorMessages.put(0x14, "DAG enhält Zyklus");
		_preprocessingErrorMessages.put(0x15,
				"SPR kann nicht beim Observer registriert werden");
		_preprocessingErrorMessages.put(0x16,
				"Mindestens eine Compound befindet sich in einem unerwarteten Zustand");
		_preprocessingErrorMessages.put(0x17,
				"Die Verknüpfung des Global Data Service ist fehlgeschlagen");
		_preprocessingErrorMessages.put(0x18,
				"Beim Empfangen einer neuen Nachricht von der API ist ein Fehler aufgetreten");
		_preprocessingErrorMessages
				.put(0x19,
						"Es werden aktuell keine SPRs angenommen da der Watchdog geflogen ist (Quittierung erforderlich)");
		_preprocessingErrorMessages.put(0x1a,
				"Die Queue zum Preprocessor ist voll, der SPR konnte nicht angenommen werden");
		_preprocessingErrorMessages.put(0x1b,
				"Der SPR konnte nicht zum Preprozessor gesendet werden");
		_preprocessingErrorMessages.put(0x1c,
				"Von der API wurde ein nicht bekannter Nachrichtentyp empfangen");
		_preprocessingErrorMessages.put(0x1d,
				"Die Deserialisierung eines SPR ist fehlgeschlagen");
		_preprocessingErrorMessages
				.put(0x1e,
						"Diese Compound kann nicht benutzt werden, da ein Löschauftrag im Gange ist");
		_preprocessingErrorMessages.put(0x1f, "Unbekanntes Serialisierungsformat");
		_preprocessingErrorMessages.put(0x20, "Das System wird gerade heruntergefahren");
		_preprocessingErrorMessages.put(0x21, "Die Stack ID ist ungültig oder konnte keinem aktiven SPR zugewiesen werden");
		_preprocessingErrorMessages.put(0x22, "Der konfigurierte Layer existiert nicht (Zykluszeit wird nicht unterstützt)");
		_preprocessingErrorMessages.put(0x23, "Der konfigurierte Partner SPR in einem Stack existiert nicht (mehr)");
		_preprocessingErrorMessages.put(0x24, "Der SPR wurde nicht angenommen, da nicht mehr ausreichend freie Heap-Speicher vorhanden ist");

		// Control kernel messages are keyed 0x00 to 0x13, the same keys as the control kernel
		// identifier table.
		_controlKernelErrorMessages.put(0x00, "");
		_controlKernelErrorMessages.put(0x01,
				"Bei der Berechnung von Frames des Framegenerators trat ein Fehler auf.");
		_controlKernelErrorMessages
				.put(0x02,
						"Eine Frame-Auswertung wurde angefordert obwohl sich der SPR nicht in der korrekten Phase befand.");
		_controlKernelErrorMessages.put(0x03,
				"Die Beauftragungsnachricht konnte nicht erfolgreich verschickt werden!");
		_controlKernelErrorMessages.put(0x04,
				"Es gibt gar keine Verbindungsinformation zu dieser Compound!");
		_controlKernelErrorMessages.put(0x05,
				"Die Anwort einer Compound enthielt unbrauchbare Informationen");
		_controlKernelErrorMessages
				.put(0x06,
						"Die Beauftragungsnachricht fuer die Pipe konnte nicht erfolgreich verschickt werden!");
		_controlKernelErrorMessages
				.put(0x07,
						"Beim Empfang einer Compound-Nachricht trat ein unerwarteter Fehler auf! Allerdings kein #CConnection::RECEIVE_TIMEOUT!");
		_controlKernelErrorMessages
				.put(0x08,
						"Bei der Anforderung eines Pipe-Workers trat ein Fehler auf. Evtl. ist der Pipe-Server gestorben!");
		_controlKernelErrorMessages
				.put(0x09,
						"Die Pipe-Beauftragungsnachricht konnte nicht erfolgreich verschickt werden!");
		_controlKernelErrorMessages
				.put(0x0a,
						"Eine Compound-Callbackfunktion lieferte in der zyklischen Phase ein false zurueck!");
		_controlKernelErrorMessages
				.put(0x0b,
						"Bei der Auswertung einer Compound-Antwort wurde eine Inkonsistenz in einer DFE-Groesse festgestellt.");
		_controlKernelErrorMessages
				.put(0x0c,
						"Der ControlKernel erhielt keine rechtzeitige Antwort auf die zyklische Compound-Beauftragung");
		_controlKernelErrorMessages.put(0x0d, "Ein Selection Fehler!");
		_controlKernelErrorMessages.put(0x0e, "Ein Fehler beim Ausführen der zyklischen Aufgabe eines Services");
		// This entry is empty, so for detail code 0x0f the detail text consists only of the
		// parenthesised identifier, " (CK_INVALID_NUMBER_OF_PARAMS)", with a leading space.
		_controlKernelErrorMessages.put(0x0f, "");
		_controlKernelErrorMessages.put(0x10,
				"Die 2. Rechenzeitschwelle wurde von Control Kernel überschritten. (Keine SPR hat aber einzeln schuldig)");
		_controlKernelErrorMessages.put(0x11,
				"Der SPR hat die 2. Rechenzeitschwelle überschritten");
		_controlKernelErrorMessages.put(0x12,
				"Der SPR wurde beendet weil der Watchdog geflogen ist.");

		_controlKernelErrorMessages.put(0x13,
				"Mindestens eine Observer in der SPR ist auf ERROR Zustand gegangen");

		// The identifier keys 0x00 to 0x24 match the preprocessing message keys one for one.
		_preprocessingErrorIds.put(0x00, "PP_NO_ERROR");
		_preprocessingErrorIds.put(0x01, "PP_FRAMEPROCESS_ERROR");
		_preprocessingErrorIds.put(0x02, "PP_COMPOUND_RESPONSE_ERROR");
		_preprocessingErrorIds.put(0x03, "PP_MAPPING_ERROR");
		_preprocessingErrorIds.put(0x04, "PP_DATAFLOW_CONFIG_ERROR");
		_preprocessingErrorIds.put(0x05, "PP_ONEPIPE_ERROR");
		_preprocessingErrorIds.put(0x06, "PP_UNKNOWN_COMPOUND_ERROR");
		_preprocessingErrorIds.put(0x07, "PP_PIPESLOT_INSERTION_ERROR");
		_preprocessingErrorIds.put(0x08, "PP_DATAFLOW_PARAMETER_TRANSMISSION_ERROR");
		_preprocessingErrorIds.put(0x09, "PP_DATAFLOW_DFE_RECEIVE_ERROR");
		_preprocessingErrorIds.put(0x0a, "PP_DATAFLOW_DFE_FRAMEGEN_ERROR");
		_preprocessingErrorIds.put(0x0b, "PP_DATAFLOW_DFE_RETURNSTATE_ERROR");
		_preprocessingErrorIds.put(0x0c, "PP_DATAFLOW_DFE_STOPCONDITION_ERROR");
		_preprocessingErrorIds.put(0x0d, "PP_STOPCONDITION_MAPPING_ERROR");
		_preprocessingErrorIds.put(0x0e, "PP_MAPPING_OFFSET_ERROR");
		_preprocessingErrorIds.put(0x0f, "PP_DATAFLOW_CONFIG_SENT_ERROR");
		_preprocessingErrorIds.put(0x10, "PP_DATAFLOW_CONFIG_NOWORKER_ERROR");
		_preprocessingErrorIds.put(0x11, "PP_SELECTION_CREATION_ERROR");
		_preprocessingErrorIds.put(0x12, "PP_DAG_DOUBLE_NODE_INSERTION");
		_preprocessingErrorIds.put(0x13, "PP_DAG_EDGE_INSERTION_ERROR");
		_preprocessingErrorIds.put(0x14, "PP_DAG_CYCLE_ERROR");
		_preprocessingErrorIds.put(0x15, "PP_OBSERVER_REGISTRATION_ERROR");
		_preprocessingErrorIds.put(0x16, "PP_UNEXPECTED_COMPOUND_STATE_ERROR");
		_preprocessingErrorIds.put(0x17, "PP_DATAFLOW_DFE_GLOBALSERVICE_ERROR");
		_preprocessingErrorIds.put(0x18, "PP_API_RECEIVE_ERROR");
		_preprocessingErrorIds.put(0x19, "PP_SPR_REJECTED_WATCHDOG_HIT");
		_preprocessingErrorIds.put(0x1a, "PP_SPR_REJECTED_QUEUE_FULL");
		_preprocessingErrorIds.put(0x1b, "PP_SPR_REJECTED_QUEUE_UNKNOWN");
		_preprocessingErrorIds.put(0x1c, "PP_UNKNOWN_API_MESSAGE_TYPE");
		_preprocessingErrorIds.put(0x1d, "PP_SPR_DESERIALIZATION_FAILED");
		_preprocessingErrorIds.put(0x1e, "PP_COMPOUND_DELETION_IN_PROGRESS");
		_preprocessingErrorIds.put(0x1f, "PP_SPR_UNKNOWN_SERIALIZATION_FORMAT");
		_preprocessingErrorIds.put(0x20, "PP_SYSTEM_SHUTDOWN");
		_preprocessingErrorIds.put(0x21, "PP_STACK_ID_INVALID");
		_preprocessingErrorIds.put(0x22, "PP_STACK_LAYER_INVALID");
		_preprocessingErrorIds.put(0x23, "PP_STACK_PARTNER_INVALID");
		_preprocessingErrorIds.put(0x24, "PP_HEAP_SPACE_EXHAUSTED");

		// The identifier keys 0x00 to 0x13 match the control kernel message keys one for one.
		_controlKernelErrorIds.put(0x00, "CK_NO_ERROR");
		_controlKernelErrorIds.put(0x01, "CK_FRAMEGEN_CALC_ERROR");
		_controlKernelErrorIds.put(0x02, "CK_FRAMEGEN_INVALID_CONTEXT_ERROR");
		_controlKernelErrorIds.put(0x03, "CK_COMPOUND_REQUEST_ERROR");
		_controlKernelErrorIds.put(0x04, "CK_INVALID_CONNECTION_ERROR");
		_controlKernelErrorIds.put(0x05, "CK_INVALID_COMPOUND_ANSWER_ERROR");
		_controlKernelErrorIds.put(0x06, "CK_REQUEST_TIMEOUT_ERROR");
		_controlKernelErrorIds.put(0x07, "CK_CONNECTION_ERROR");
		_controlKernelErrorIds.put(0x08, "CK_ACTIVATION_REQUEST_ERROR");
		_controlKernelErrorIds.put(0x09, "CK_INVALID_CONNECTION_REQUEST_ERROR");
		_controlKernelErrorIds.put(0x0a, "CK_COMPOUND_RETURN_ERROR");
		_controlKernelErrorIds.put(0x0b, "CK_COMPOUND_DFE_SIZE_ERROR");
		_controlKernelErrorIds.put(0x0c, "CK_RECEIVE_TIMEOUT_ERROR");
		_controlKernelErrorIds.put(0x0d, "CK_SELECTION_ERROR");
		_controlKernelErrorIds.put(0x0e, "CK_SERVICE_ERROR");
		_controlKernelErrorIds.put(0x0f, "CK_INVALID_NUMBER_OF_PARAMS");
		_controlKernelErrorIds.put(0x10, "CK_GENERAL_CRITICAL_LIMIT_VIOLATION");
		_controlKernelErrorIds.put(0x11, "CK_SPR_CRITICAL_LIMIT_VIOLATION");
		_controlKernelErrorIds.put(0x12, "CK_WATCHDOG_HIT");
		_controlKernelErrorIds.put(0x13, "CK_SPR_OBSERVER_ERROR");
	}

	/**
	 * Maps the given error text base on the error id to an enduser readable
	 * string.
	 * 
	 * @param errorId
	 *            The error id that will be mapped.
	 * @return A string describing the error that was passed.
	 */
	public static String mapErrorString(int errorId) {
		// Worked example: errorId 0x00010203 gives category 1, detail code 2 and compound 3 - 1 =
		// 2. The result is "Error in preprocessing in compound '2': <message for 0x02>
		// (PP_COMPOUND_RESPONSE_ERROR)".
		int category = getErrorCategory(errorId);
		int detailCode = getErrorDetailCode(errorId);
		int compoundId = getCompoundId(errorId);

		// Both strings start empty and are overwritten in every branch that reaches the shared
		// format at the end.
		String errorString = "";
		String categoryString = "";

		// Category 0 returns at once with a fixed text that names only the compound number,
		// skipping the detail lookup and the common format below.
		if (category == 0x0) {
			return String.format(
					"No errors in compound '%d' found. Why do you call me?",
					compoundId);
		} else if (category == 0x1) {
			// The message text comes first and the identifier is appended after it. Because
			// getErrorMessage supplies a fallback, this part is never null.
			errorString = getErrorMessage(_preprocessingErrorMessages,
					detailCode);
			// The identifier lookup has no fallback. For a detail code absent from the table,
			// HashMap.get returns null and string concatenation writes "(null)".
			errorString += " (" + _preprocessingErrorIds.get(detailCode) + ")";
			categoryString = "Error in preprocessing";
		} else if (category == 0x2) {
			// Control kernel codes follow the same two steps as preprocessing, using the other
			// table pair; detail codes above 0x13 get the fallback message.
			errorString = getErrorMessage(_controlKernelErrorMessages,
					detailCode);
			errorString += " (" + _controlKernelErrorIds.get(detailCode) + ")";
			categoryString = "Error in control kernel";
		} else {
			// Any category other than 0, 1 or 2 reports only the numeric detail code and never
			// consults the tables.
			errorString = String
					.format("Please contact Sunrise-Team for more information on detail error id '%d'.",
							detailCode);
			// The category is printed in decimal. For example 0x00030105 gives "Error (unknown
			// category '3') in compound '4': ..." followed by the text for detail code 1.
			categoryString = "Error " + "(unknown category '" + category + "')";
		}

		// Categories 1, 2 and unknown share this format: category text, then compound number, then
		// the detail text built above.
		return String.format("%s in compound '%d': %s", categoryString,
				compoundId, errorString);
	}

	/**
	 * Looks up id in the given message map and substitutes "No message for id found: <id>" when
	 * there is no entry. For example, preprocessing detail code 0x30 gives "No message for id
	 * found: 48". An empty-string entry counts as present and is returned unchanged.
	 */
	private static String getErrorMessage(Map<Integer, String> map, int id) {
		String message = map.get(id);
		if (message == null) {
			message = "No message for id found: " + id;
		}
		return message;
	}
}
