/*
 * Runs an organic layout through a LayoutEngine that starts with a settings stage and a node
 * placer stage. Each graph also gets a copy or preparation stage. layoutGraph binds the graph,
 * runs the engine and unbinds the graph. Binding records the graph, registers an edge recorder for
 * an animated GraphLayout over a listenable graph, and attaches the current output restriction;
 * restoreGraph undoes those steps. stepAnimation, sample and applyCopiedLayout act only while the
 * engine is running and a graph is bound, and most other methods pass node attributes, zoom and
 * timing to the engine or its scheduler.
 */
package layout.organic;

import app.base.Edge;
import app.base.Graph;
import graphlib.base.ListenableGraph;
import app.base.Node2;
import app.geom.Point2D2;
import app.graph.GraphLayout;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import graphlib.layout.organic.impl.CopyStage;
import graphlib.layout.organic.impl.EdgeRecorder;
import graphlib.layout.organic.impl.LayoutEngine;
import graphlib.layout.organic.impl.LayoutSettings;
import graphlib.layout.organic.impl.NodePlacer;
import graphlib.layout.organic.impl.NodeState;
import graphlib.layout.organic.impl.PrepareStage;
import graphlib.layout.organic.impl.Sampling;

public class OrganicLayouter implements LabelLayouter {
   /**
    * The settings, the stages and the output restriction are all applied to this one engine.
    */
   private final LayoutEngine engine;
   /**
    * Kept after being added as a stage so that seed and spacing can still be read and changed
    * through it.
    */
   private LayoutSettings settings;
   /**
    * Created on the first stepAnimation call and reused after that; the shown code never resets it
    * when another graph is bound.
    */
   private Sampling.Stepper stepper;
   /**
    * Created on the first sample call and reused after that, in the same way as the stepper.
    */
   private Sampling.Sampler sampler;
   /**
    * Graph bound by prepareGraph; it is null once restoreGraph has run.
    */
   private LayoutGraph graph;
   /**
    * Only decides whether prepareGraph installs an edge recorder; this flag is not passed to the
    * engine.
    */
   private boolean animating;
   /**
    * Defaults to NONE, which on apply only resets the cage state.
    */
   private OutputRestriction restriction = OutputRestriction.NONE;
   /**
    * Non-null only while an animated layout of a GraphLayout over a ListenableGraph is bound.
    */
   private EdgeRecorder edgeRecorder;
   
   public OrganicLayouter() {
      engine = new LayoutEngine(false);

      settings = new LayoutSettings();
      engine.addStage(settings);
      engine.addStage(new NodePlacer());

      initialize();
   }
   
   public void initialize() {
      engine.reset();
   }
   
   public boolean isAnimating() {
      return animating;
   }

   public void setAnimating(boolean animating) {
      this.animating = animating;
   }

   @Override
   public boolean accepts(LayoutGraph layoutGraph) {
      return engine.accepts(layoutGraph);
   }
   
   @Override
   public void layoutGraph(LayoutGraph graph) {
      // Preparing and restoring around the engine run keeps the restriction and the listener
      // attached only for that run.
      prepareGraph(graph);
      engine.layoutGraph(graph);
      restoreGraph(graph);
   }

   private void prepareGraph(LayoutGraph graph) {
      // Unbinds a graph left bound by beginLayout, so its listener and restriction are removed
      // before the new graph is bound.
      if (this.graph != null) {
         restoreGraph(this.graph);
      }
      this.graph = graph;
      edgeRecorder = null;
      
      if (graph instanceof GraphLayout) {
         GraphLayout copied = (GraphLayout) graph;
         Graph g = copied.getGraph();
         
         // Edges are recorded only when animating and when the wrapped graph can notify listeners.
         if (animating && g instanceof ListenableGraph) {
            edgeRecorder = new EdgeRecorder(engine, copied);
            ((ListenableGraph) g).addListener(edgeRecorder);
         }
         
         // A GraphLayout gets a CopyStage tied to the engine; any other graph gets a PrepareStage
         // instead.
         engine.addStage(new CopyStage(engine));
      }
      else {
         engine.addStage(new PrepareStage());
      }
      
      // apply writes the cage state first, and onAttach then registers the restriction objects;
      // with NONE, onAttach does nothing.
      restriction.apply(engine);
      restriction.onAttach(engine, graph);
   }
   
   private void restoreGraph(LayoutGraph graph) {
      restriction.onDetach(engine, graph);
      
      // The cast holds because edgeRecorder is set only when the bound graph was a GraphLayout
      // wrapping a ListenableGraph.
      if (edgeRecorder != null) {
         ((ListenableGraph) ((GraphLayout) graph).getGraph()).removeListener(edgeRecorder);
         edgeRecorder = null;
      }
      
      this.graph = null;
   }

   /**
    * Marks the engine as animating and pending, then runs layoutGraph on a daemon thread, which
    * does not keep the JVM alive; the returned thread can be joined.
    */
   public Thread layoutInBackground(final LayoutGraph graph) {
      engine.setAnimating(true);
      engine.setPending(true);
      
      Thread t = new Thread(new Runnable() {
         private final LayoutGraph target = graph;
         private final OrganicLayouter layouter = OrganicLayouter.this;
         
         @Override
         public void run() {
            layouter.layoutGraph(target);
         }
      });
      t.setDaemon(true);
      t.start();
      return t;
   }

   /**
    * Binds the graph without running a layout and returns the engine's copyLayout result. The
    * graph stays bound until a later beginLayout or layoutGraph unbinds it.
    */
   public ProgressListener beginLayout(LayoutGraph graph) {
      restoreGraph(this.graph);   
      prepareGraph(graph);
      return engine.copyLayout(graph);
   }

   public void stepAnimation() {
      // Does nothing unless a layout is running and a graph is bound.
      if (!engine.isRunning() || graph == null) {
         return;
      }
      
      if (stepper == null) {
         stepper = new Sampling.Stepper(engine, graph);
      }
      stepper.step();
   }

   public double sample(double x, double y) {
      if (!engine.isRunning() || graph == null) {
         // Returns 0 when no layout is running or no graph is bound.
         return 0;
      }
      
      if (sampler == null) {
         sampler = new Sampling.Sampler(engine, graph);
      }
      return sampler.sample(x, y);
   }

   public void flush() {
      engine.flush();
   }

   public long getElapsedTime() {
      return engine.getElapsedTime();
   }
   
   public void invokeLater(Runnable r) {
      engine.getScheduler().invokeLater(r);
   }
   
   public void stopLayout() {
      engine.stopLayout();
   }
   
   public boolean isBusy() {
      return engine.isBusy();
   }
   
   public boolean isDirty() {
      return engine.isDirty();
   }

   public boolean isRunning() {
      return engine.isRunning();
   }

   public double getZoom() {
      return engine.getZoom();
   }

   public void setZoom(double zoom) {
      engine.setZoom(zoom);
   }

   public void setScale(double scale) {
      engine.setScale(scale);
   }
   
   public void setRotation(double angle) {
      engine.setRotation(angle);
   }   

   public void applyWeight(Edge e, double r) {
      engine.getScheduler().applyWeight(e, r);
   }
   
   public void setNodeWeight(Node2 n, double weight) {
      engine.getScheduler().setNodeWeight(n, weight);
   }
   
   public void setNodeBounds(Node2 n, double xSize, double ySize) {
      engine.getScheduler().setNodeBounds(n, xSize, ySize);
   }

   public void setNodeMass(Node2 n, double mass) {
      engine.getScheduler().setNodeMass(n, mass);
   }

   public void setNodeSize(Node2 n, double width) {
      engine.getScheduler().setNodeSize(n, width);
   }

   public double getNodeWeight(Node2 n) {
      NodeState nodeState = engine.getNodeState(n);
      // A node without engine state reports a weight of 0.
      if (nodeState == null) {
         return 0;
      }
      return nodeState.getWeight();
   }

   public void setNodeOffset(Node2 n, double offset) {
      engine.getScheduler().setNodeOffset(n, offset);
   }
   
   public void setNodeLayer(Node2 n, double layerNo) {
      engine.getScheduler().setNodeLayer(n, layerNo);
   }

   public Point2D2 getNodeLocation(Node2 n) {
      return engine.getLocation(n);
   }

   public double getNodeX(Node2 n) {
      return engine.getLocation(n).getX();
   }
   
   public double getNodeY(Node2 n) {
      return engine.getLocation(n).getY();
   }

   public void setSeed(long seed) {
      settings.setSeed(seed);
   }

   public void setSpacing(double spacing) {
      settings.setSpacing(spacing);
   }

   public long getSeed() {
      return settings.getSeed();
   }

   public double getSpacing() {
      return settings.getSpacing();
   }


   /**
    * Queues a task that calls layout() on whichever GraphLayout is bound when the task runs, and
    * that may not be the graph bound now.
    */
   public void applyCopiedLayout() {
      if (!isRunning() || graph == null) {
         return;
      }
      
      // Throws only when a layout is running with a bound graph that is not a GraphLayout.
      if (!(graph instanceof GraphLayout)) {
         throw new IllegalStateException("The given graph is not an instance of CopiedGraphLayout");
      }
      
      engine.getScheduler().invokeLater(new Runnable() {
         private final OrganicLayouter layouter = OrganicLayouter.this;
         
         @Override
         public void run() {
            LayoutGraph current = layouter.graph;
            if (current instanceof GraphLayout) {
               ((GraphLayout) current).layout();
            }
         }
      });
   }
   

   public void setOutputRestriction(OutputRestriction restriction) {
      // The field is read when a graph is next bound and when it is unbound.
      this.restriction = restriction;
   }
   
   public OutputRestriction getOutputRestriction() {
      return restriction;
   }
   

   public void endUpdate() {
      engine.endUpdate();
   }

   /**
    * Callback type returned by beginLayout, with one method for completion and one that receives
    * the elapsed time.
    */
   public static interface ProgressListener {
      public void onFinished();
      
      public void onProgress(long timeElapsed);
   }
}
