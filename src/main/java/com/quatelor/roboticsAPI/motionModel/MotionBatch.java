package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.params.BatchMotionOverlayParameter;
import com.quatelor.roboticsAPI.params.BatchStopConditionsParameter;
import com.quatelor.roboticsAPI.params.BatchTriggerParameter;
import com.quatelor.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This is the base class for all motion batches.
 */
@Deprecated
public class MotionBatch extends RobotMotion<MotionBatch> {
  private static final Class<BatchStopConditionsParameter> BATCH_STOP_CONDITIONS_PARAM = BatchStopConditionsParameter.class;
  private static final Class<BatchTriggerParameter> BATCH_TRIGGER_PARAM = BatchTriggerParameter.class;
  private static final Class<BatchMotionOverlayParameter> BATCH_MOTION_OVERLAY_PARAM = BatchMotionOverlayParameter.class;

  private final List<RobotMotion<?>> _motions;

  /**
   * Combines several robot motions in a motion batch. The motions will be executed in the order given here.
   * 
   * @param motions
   *          The motions that will be executed.
   */
  public MotionBatch(RobotMotion<?>... motions) {
    // A null varargs array would throw NullPointerException here instead of
    // IllegalArgumentException.
    if (motions.length < 1) {
      throw new IllegalArgumentException("A Batch shall contain at least one motion!");
    }

    // Nested motion batches are not allowed.
    for (RobotMotion<?> motion : motions) {
      // Checks only the direct members; each entry is tested one level deep.
      if (motion instanceof MotionBatch) {
        throw new IllegalStateException("A Batch is not allowed to be a motion of another Batch.");
      }
    }

    // Copied into a new list, so later changes to the caller's array do not change the batch.
    _motions = new ArrayList<>(Arrays.asList(motions));
  }

  /**
   * @return The motions that are combined in this batch and which will be executed.
   */
  public List<RobotMotion<?>> getMotions() {
    return Collections.unmodifiableList(_motions);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected List<ICondition> getSCSupport() {
    // Adds an empty stop-conditions parameter on first access, so the caller can add to the
    // returned list. As a side effect, hasConditions() becomes true after this call even if no
    // condition was added.
    BatchStopConditionsParameter stopParam = getParams().optionalParameter(BATCH_STOP_CONDITIONS_PARAM);
    // Create a parameter, if it was not explicitly added by the user.
    if (stopParam == null) {
      stopParam = new BatchStopConditionsParameter();
      addParameter(stopParam);
    }

    // The double cast relies on the parameter's value holding only ICondition elements.
    return (List<ICondition>) (List<?>) stopParam.value();
  }

  @Override
  @SuppressWarnings("unchecked")
  protected List<Pair<ICondition, ITriggerAction>> getTriggerSupport() {
    // Created on demand like the stop conditions; the returned list is the live value of the
    // parameter.
    BatchTriggerParameter triggerParam = getParams().optionalParameter(BATCH_TRIGGER_PARAM);
    // Create a parameter, if it was not explicitly added by the user.
    if (triggerParam == null) {
      triggerParam = new BatchTriggerParameter();
      addParameter(triggerParam);
    }

    return (List<Pair<ICondition, ITriggerAction>>) (List<?>) triggerParam.value();
  }

  @Override
  @SuppressWarnings("unchecked")
  protected List<IMotionOverlay> getMotionOverlaySupport() {
    // After this call hasMotionOverlay() reports true even if no overlay is ever added.
    BatchMotionOverlayParameter motionOverlayParam = getParams().optionalParameter(BATCH_MOTION_OVERLAY_PARAM);
    // Create a parameter, if it was not explicitly added by the user.
    if (motionOverlayParam == null) {
      motionOverlayParam = new BatchMotionOverlayParameter();
      addParameter(motionOverlayParam);
    }

    return (List<IMotionOverlay>) (List<?>) motionOverlayParam.value();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Collection<ICondition> getConditions() {
    // The fallback list does not add a parameter, unlike getSCSupport, so reading stays free of
    // side effects.
    final List<ICondition> motionStopCond = (List<ICondition>) (List<?>) getParams()
            .optionalValue(BATCH_STOP_CONDITIONS_PARAM, new ArrayList<>());
    return Collections.unmodifiableCollection(motionStopCond);
  }

  @Override
  public boolean hasConditions() {
    return getParams().contains(BATCH_STOP_CONDITIONS_PARAM);
  }

  @Override
  public boolean hasTrigger() {
    return getParams().contains(BATCH_TRIGGER_PARAM);
  }

  @Override
  public boolean hasMotionOverlay() {
    return getParams().contains(BATCH_MOTION_OVERLAY_PARAM);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    int i = 0;
    // Appends every motion except the last with a "; " separator, then the last one without it.
    // For example, three motions give "a; b; c".
    while (i < _motions.size() - 1) {
      builder.append(_motions.get(i++));
      builder.append("; ");
    }

    // Always true, because the constructor requires at least one motion.
    if (!_motions.isEmpty()) {
      builder.append(_motions.get(i));
    }

    return builder.toString();
  }

}
