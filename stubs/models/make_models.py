"""Stand-in ONNX models for the on-device ID photo pipeline (the real model files cannot be had).

hivision_modnet.onnx: input [1,3,512,512] (RGB scaled to -1..1) -> output [1,1,512,512], a matte
from each pixel's colour distance to the image's top-left corner pixel (the background).
pnet/rnet/onet.onnx: MTCNN stages with the inputs and outputs Mtcnn.kt feeds and reads. The face
probability of a window comes from its skin-tone share: skin in the central third, none in the
top, left and right bands (a sixth of the side each). PNet's box offsets are zero. RNet and ONet
move the window's edges to the face: to the columns holding at least a fifth of the fullest
column's skin and the rows holding at least half of the fullest row's (so the box ends at the chin,
where the face is wider than the neck). ONet's box is that extent. A window may end above the chin
(no band checks the bottom), so RNet's box reaches at least TALL face widths below the face's top,
and keeps a margin of MARGIN of the face on each side: ONet's square window then holds the whole
face inside its bands, as its score needs. ONet's five landmarks sit at fixed fractions of its input
box.

Run with Debian's python3-onnx and python3-numpy:  /usr/bin/python3 stubs/models/make_models.py
"""
import os

import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

OUT = os.path.dirname(os.path.abspath(__file__))
MARGIN = 0.3
TALL = 1.5


class Graph:
    def __init__(self):
        self.nodes, self.inits, self.n = [], [], 0

    def const(self, value, dtype=np.float32):
        name = "c%d" % len(self.inits)
        self.inits.append(numpy_helper.from_array(np.array(value, dtype=dtype), name))
        return name

    def op(self, kind, inputs, **attrs):
        self.n += 1
        out = "t%d" % self.n
        self.nodes.append(helper.make_node(kind, inputs, [out], **attrs))
        return out

    def slice(self, x, starts, ends, axes):
        return self.op("Slice", [x, self.const(starts, np.int64), self.const(ends, np.int64), self.const(axes, np.int64)])

    def save(self, name, inputs, outputs):
        graph = helper.make_graph(self.nodes, name, inputs, outputs, self.inits)
        model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)])
        model.ir_version = 8
        onnx.checker.check_model(model)
        onnx.save(model, os.path.join(OUT, name + ".onnx"))


def skin_mask(g, x):
    """x: MTCNN input ((v - 127.5) / 128, NCHW RGB) -> [N,1,H,W] 1.0 where the pixel is skin-toned."""
    v = g.op("Add", [g.op("Mul", [x, g.const(128.0)]), g.const(127.5)])
    r = g.slice(v, [0], [1], [1])
    gr = g.slice(v, [1], [2], [1])
    b = g.slice(v, [2], [3], [1])
    tests = [g.op("Greater", [r, g.const(95.0)]), g.op("Greater", [gr, g.const(40.0)]),
             g.op("Greater", [b, g.const(20.0)]),
             g.op("Greater", [g.op("Sub", [r, gr]), g.const(15.0)]),
             g.op("Greater", [g.op("Sub", [r, b]), g.const(15.0)])]
    m = tests[0]
    for t in tests[1:]:
        m = g.op("And", [m, t])
    return g.op("Cast", [m], to=TensorProto.FLOAT)


def probability(g, centre, top, left, right, bias):
    """Skin in the centre, none in the bands: clip(centre - top - left - right + bias, 0, 1)."""
    s = g.op("Sub", [centre, g.op("Add", [g.op("Add", [top, left]), right])])
    return g.op("Clip", [g.op("Add", [s, g.const(bias)]), g.const(0.0), g.const(1.0)])


def pnet():
    g = Graph()
    m = skin_mask(g, "input")
    # Windows of 12x12 at stride 2; each part is pooled so its output grid matches the windows'.
    centre = g.op("AveragePool", [g.slice(m, [4, 4], [-4, -4], [2, 3])], kernel_shape=[4, 4], strides=[2, 2])
    top = g.op("AveragePool", [g.slice(m, [0], [-10], [2])], kernel_shape=[2, 12], strides=[2, 2])
    left = g.op("AveragePool", [g.slice(m, [0], [-10], [3])], kernel_shape=[12, 2], strides=[2, 2])
    right = g.op("AveragePool", [g.slice(m, [10], [2 ** 31], [3])], kernel_shape=[12, 2], strides=[2, 2])
    p = probability(g, centre, top, left, right, 0.2)
    zero = g.op("Mul", [p, g.const(0.0)])
    g.nodes.append(helper.make_node("Concat", [zero] * 4, ["location"], axis=1))
    g.nodes.append(helper.make_node("Concat", [g.op("Sub", [g.const(1.0), p]), p], ["cls"], axis=1))
    g.save("pnet", [helper.make_tensor_value_info("input", TensorProto.FLOAT, [1, 3, "H", "W"])],
           [helper.make_tensor_value_info("location", TensorProto.FLOAT, [1, 4, None, None]),
            helper.make_tensor_value_info("cls", TensorProto.FLOAT, [1, 2, None, None])])


def extent(g, m, size, margin):
    """m: [N,1,S,S] skin mask -> [N,4] offsets (x1, y1, x2, y2 in fractions of the side) that move
    the window's edges to the skin; with a margin, the bottom goes down to at least TALL widths
    below the top, then all edges out by margin times the face's size. Columns count with at least
    a fifth of the fullest column's skin, rows with at least half of the fullest row's. Columns and
    rows go through one path side by side, as [N,1,2,S]: with a path of their own each, ONNX
    Runtime 1.17 gave wrong offsets from a session's second run on."""
    cols = g.op("MatMul", [g.const(np.ones((1, size), dtype=np.float32)), m])  # [N,1,1,S]
    rows = g.op("Transpose", [g.op("MatMul", [m, g.const(np.ones((size, 1), dtype=np.float32))])], perm=[0, 1, 3, 2])
    share = g.op("Concat", [cols, rows], axis=2)
    fullest = g.op("ReduceMax", [share], axes=[3], keepdims=1)
    on = g.op("Cast", [g.op("Greater", [share, g.op("Mul", [fullest, g.const([[[[0.2], [0.5]]]])])])],
              to=TensorProto.FLOAT)
    at = g.op("Mul", [on, g.const(np.arange(size, dtype=np.float32))])
    none = g.op("Mul", [g.op("Sub", [g.const(1.0), on]), g.const(float(size))])
    first = g.op("ReduceMin", [g.op("Add", [at, none])], axes=[3], keepdims=0)  # [N,1,2]
    end = g.op("ReduceMax", [g.op("Add", [at, g.const(1.0)])], axes=[3], keepdims=0)
    if margin:
        x_end, y_end = g.slice(end, [0], [1], [2]), g.slice(end, [1], [2], [2])
        width = g.op("Sub", [x_end, g.slice(first, [0], [1], [2])])
        low = g.op("Add", [g.slice(first, [1], [2], [2]), g.op("Mul", [width, g.const(TALL)])])
        end = g.op("Concat", [x_end, g.op("Max", [y_end, low])], axis=2)
    out = g.op("Mul", [g.op("Sub", [end, first]), g.const(margin)])
    # The window's first sample starts at 0 and its last ends at size: x2 moves by end - size.
    x1y1 = g.op("Div", [g.op("Sub", [first, out]), g.const(float(size))])
    x2y2 = g.op("Div", [g.op("Sub", [g.op("Add", [end, out]), g.const(float(size))]), g.const(float(size))])
    return g.op("Flatten", [g.op("Concat", [x1y1, x2y2], axis=2)], axis=1)


def stage(name, size):
    g = Graph()
    m = skin_mask(g, "input")
    e, q = size // 6, size // 3

    def share(starts, ends):
        return g.op("ReduceMean", [g.slice(m, starts, ends, [2, 3])], axes=[2, 3], keepdims=0)  # [N,1]

    centre = share([q, q], [size - q, size - q])
    top = share([0, 0], [e, size])
    left = share([0, 0], [size, e])
    right = share([0, size - e], [size, size])
    p = probability(g, centre, top, left, right, 0.6)
    reg = extent(g, m, size, MARGIN if name == "rnet" else 0.0)
    g.nodes.append(helper.make_node("Identity", [reg], ["reg"]))
    g.nodes.append(helper.make_node("Concat", [g.op("Sub", [g.const(1.0), p]), p], ["prob"], axis=1))
    outputs = [helper.make_tensor_value_info("reg", TensorProto.FLOAT, ["N", 4]),
               helper.make_tensor_value_info("prob", TensorProto.FLOAT, ["N", 2])]
    if name == "onet":
        # x of left eye, right eye, nose, mouth corners, then their y, as fractions of the box.
        marks = g.const([[0.35, 0.65, 0.5, 0.38, 0.62, 0.4, 0.4, 0.55, 0.72, 0.72]])
        zero = g.op("Mul", [p, g.const(0.0)])
        g.nodes.append(helper.make_node("Add", [g.op("Mul", [zero, g.const([[0.0] * 10])]), marks], ["landmarks"]))
        outputs.insert(0, helper.make_tensor_value_info("landmarks", TensorProto.FLOAT, ["N", 10]))
    g.save(name, [helper.make_tensor_value_info("input", TensorProto.FLOAT, ["N", 3, size, size])], outputs)


def modnet():
    g = Graph()
    corner = g.slice("input", [0, 0], [1, 1], [2, 3])
    diff = g.op("Sub", ["input", corner])
    dist = g.op("Sqrt", [g.op("ReduceSum", [g.op("Mul", [diff, diff]), g.const([1], np.int64)], keepdims=1)])
    # Distance in -1..1 units: below 0.15 (about 19 of 255) background, above 0.4 person.
    matte = g.op("Mul", [g.op("Sub", [dist, g.const(0.15)]), g.const(4.0)])
    g.nodes.append(helper.make_node("Clip", [matte, g.const(0.0), g.const(1.0)], ["output"]))
    g.save("hivision_modnet", [helper.make_tensor_value_info("input", TensorProto.FLOAT, [1, 3, 512, 512])],
           [helper.make_tensor_value_info("output", TensorProto.FLOAT, [1, 1, 512, 512])])


if __name__ == "__main__":
    modnet()
    pnet()
    stage("rnet", 24)
    stage("onet", 48)
