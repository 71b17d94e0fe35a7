package com.quatelor.roboticsAPI.uiModel;

import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.threading.ThreadUtil;
import com.quatelor.roboticsAPI.uiModel.userKeys.IUserKeyBar;

import java.io.IOException;
import java.util.InputMismatchException;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Console UI for the roboticsAPI. The user input is read on a different
 * thread than the one displaying the dialog.
 *
 */
public class ConsoleApplicationUI
    extends AbstractApplicationUI
    implements Runnable
{
    private static final Logger LOG = LoggerFactory.getLogger(ConsoleApplicationUI.class);
    private Thread _userInputThread;
    private int _buttonCount;
    /**
     * Holds the number the user typed, counted from 1. displayModalDialog returns this value minus
     * 1.
     */
    private int _buttonIndex;
    /**
     * A non-null value after a cancel or an input error makes displayModalDialog throw
     * UIEngineException with it.
     */
    private String _reason;
    private CountDownLatch _dialogLatch;
    /**
     * Checked and set without locking; it only refuses a second dialog while one is open.
     */
    private boolean _dialogOpened;

    /**
     * Creates an instance of {@link ConsoleApplicationUI}.
     */
    public ConsoleApplicationUI()
    {
        super();
        _buttonCount = 0;
        _buttonIndex = 0;
        _dialogOpened = false;
    }

    /**
     * Opens a new dialog for promting a user interaction. The current thread
     * is blocked until the dialog is confirmed or cancelled via the user input
     * or by calling {@link #cancelCurrentDialog(String)}.
     *
     * @throws UIEngineException
     *          When the dialog could not be displayed because of an error.
     */
    @Override
    public int displayModalDialog(final ApplicationDialogType type, final String dialogText, final String... buttons)
    {
        checkDialogParams(type, "", dialogText, buttons);
        // Only one dialog can be open at a time; a second call throws instead of waiting.
        if (!_dialogOpened)
        {
            _dialogOpened = true;
            // Reset so that a reason or button count left over from an earlier dialog cannot
            // affect this one. buildDialogOutput counts up from zero.
            _reason = null;
            _dialogLatch = new CountDownLatch(1);
            _buttonCount = 0;
            buildDialogOutput(type, dialogText, buttons);
            // Started after the output is printed, so the input prompt follows the list of
            // responses.
            initInputThread();
            try
            {
                // Released by run() when input ends, or by cancelCurrentDialog. An interrupt stops
                // the input thread and makes the dialog throw.
                _dialogLatch.await();
            }
            catch (InterruptedException e)
            {
                LOG.warn("Exception during wait for countdown latch ", e);
                if (_userInputThread != null && _userInputThread.isAlive())
                {
                    _userInputThread.interrupt();
                }
                _dialogOpened = false;
                throw ThreadInterruptedException.interruptAndThrow(e);
            }
            finally
            {
                // Once the latch is null, a later cancelCurrentDialog does nothing.
                _dialogLatch = null;
            }
            _dialogOpened = false;
            if (_reason != null)
            {
                throw new UIEngineException(_reason);
            }
            // Converts the 1-based console choice to an index. For example, typing 2 for buttons
            // {"Yes","No"} returns 1.
            return _buttonIndex - 1;
        }
        throw new UIEngineException(
                "Dialog cannot be displayed, because another dialog has already been opened.");
    }

    /**
     * Creates the dialog output string in the console.
     *
     * @param type
     *          the type of the dialog
     * @param dialogText
     *          the text of the dialog, which could have some information for
     *          the user
     * @param buttons
     *          the buttons where is push can be made
     */
    private void buildDialogOutput(final ApplicationDialogType type, final String dialogText,
            final String... buttons)
    {
        writeToConsole("-----" + this.getClass().getSimpleName() + "-----");
        writeToConsole("DialogType: " + type.toString());
        writeToConsole("Text: " + dialogText);
        writeToConsole("--------------------------");
        writeToConsole("Possible responses:");

        for (String button : buttons)
        {
            // This count sets the accepted input range 1.._buttonCount used by run().
            _buttonCount++;
            writeToConsole("Response " + _buttonCount + ": " + button);
        }
        writeToConsole("--------------------------");
    }

    private void initInputThread()
    {
        _userInputThread = new Thread(this);
        // A daemon thread, so an input thread still waiting does not keep the JVM running.
        _userInputThread.setDaemon(true);
        _userInputThread.setName("UserInput");
        _userInputThread.start();
    }

    /**
     * Writes to the console.
     */
    private void writeToConsole(String message)
    {
        System.out.println(message);
    }

    /**
     * This method runs on its own thread to read user input, while the
     * thread displaying the dialog is blocked.
     */
    @Override
    public void run()
    {
        // The Scanner is left open, because closing it would also close System.in for later
        // dialogs.
        Scanner scanner = new Scanner(System.in);

        boolean waitForInput = true;
        boolean incorrectInput = false;

        do
        {
            incorrectInput = false;
            waitForInput = true;
            writeToConsole("Please type in the number of the response "
                    + "you wish to select: ");
            try
            {
                while (waitForInput)
                {
                    // Polls every 500 ms instead of blocking in the Scanner. The sleep is where an
                    // interrupt from cancelCurrentDialog surfaces, caught as
                    // ThreadInterruptedException.
                    if (System.in.available() > 0)
                    {
                        if (scanner.hasNextInt())
                        {
                            _buttonIndex = scanner.nextInt();
                            waitForInput = false;

                            // valid button range
                            if (_buttonIndex > _buttonCount || _buttonIndex <= 0)
                            {
                                // The rest of the line is discarded so the next attempt starts
                                // clean. For example, with 3 buttons, 0 and 4 are rejected.
                                scanner.nextLine();
                                incorrectInput = true;
                                writeToConsole("Input was not a suitable button number.");
                            }


                        }
                        else
                        {
                            // The bad token must be consumed; otherwise hasNextInt would see it
                            // again on every pass.
                            scanner.nextLine();
                            incorrectInput = true;
                            waitForInput = false;
                            writeToConsole("Input was not a number.");
                        }
                    }
                    else
                    {
                        ThreadUtil.milliSleep(500);
                    }
                }
            }
            catch (InputMismatchException ime)
            {
                LOG.warn("Exception during user input.", ime);
            }
            catch (ThreadInterruptedException e)
            {
                LOG.warn("Thread has been interrupted.");
            }
            catch (RuntimeException re)
            {
                LOG.warn("Exception during user input.", re);
                // Only this path sets _reason and so makes the dialog throw. The other caught
                // exceptions end the loop without one, because incorrectInput is false.
                _reason = re.toString();
            }
            catch (IOException ioe)
            {
                LOG.warn("Exception during user input.", ioe);
            }
        } while (incorrectInput);

        // A cancel may already have released the latch or it may have been cleared. Calling
        // countDown again on a released latch has no effect.
        if (_dialogLatch != null)
        {
            _dialogLatch.countDown();
        }

        writeToConsole("------Input accepted------");
    }

    /**
     * Cancel the current dialog. The user interaction for selecting the
     * correct button is removed. This is useful if the user is not able to
     * give any input anymore.
     *
     * @param reason
     *          the reason for the cancellation of the dialog
     */
    @Override
    public void cancelCurrentDialog(String reason)
    {
        // Returns without effect when no dialog is waiting.
        if (_dialogLatch == null)
        {
            return;
        }

        writeToConsole("No user input possible, because " + reason);
        // Set before countDown so that the waiting thread sees the reason and throws.
        _reason = reason;
        if (_userInputThread != null && _userInputThread.isAlive())
        {
            _userInputThread.interrupt();
        }
        if (_dialogLatch != null)
        {
            _dialogLatch.countDown();
        }
    }

    @Override
    public IUserKeyBar createUserKeyBar(String name)
    {
        // This console UI does not support user keys.
        throw new UnsupportedOperationException("User keys are not supported.");
    }

    @Override
    public IUserKeyBar getUserKeyBar(String name)
    {
        throw new UnsupportedOperationException("User keys are not supported.");
    }
}
